/*
 * Runs either the download worker loop or the service shutdown, chosen by kind. Kind 0 takes
 * waiting entries from DownloadService.tasks one at a time and downloads each. When none are left,
 * it posts a kind-1 task to the main looper. That task, like any kind other than 0, stops the
 * foreground notification and then the service.
 */
package app.ui;

import common.DownloadItem;
import android.os.Handler;
import android.os.Looper;

import com.bralelix.client.DownloadService;

// 定义一个实现了 Runnable 接口的任务类，用于处理下载服务的内部逻辑
public final class DownloadServiceTask implements Runnable {

    public final DownloadService service;
    public final int kind;

    public DownloadServiceTask(DownloadService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        // 根据任务类型执行不同逻辑
        switch (this.kind) {
        case 0:
            // 依次处理所有等待中的条目
            do {
                DownloadItem entry = null;
                // 获取队列中的下一个条目
                synchronized (DownloadService.lock) {
                    // Picks the first entry with state 0 in the map's iteration order, so the
                    // order of tasks.values() decides which download goes next.
                    for (Object value : DownloadService.tasks.values()) {
                        DownloadItem candidate = (DownloadItem) value;
                        if (candidate.state == 0) {
                            entry = candidate;
                            break;
                        }
                    }
                    if (entry == null) {
                        // No worker runs from here on, so the next start begins a new one.
                        DownloadService.currentSlug = null;
                        break; // 如果没有更多条目，退出循环
                    }
                    // 将条目状态更新为下载中
                    entry.state = 1;
                    // The state change and currentSlug are set together under
                    // DownloadService.lock. Any reader holding the lock never sees an item marked
                    // 1 with a stale slug.
                    DownloadService.currentSlug = entry.slug;
                }
                // 发送广播以通知任务状态已更新
                DownloadService.sendChangedBroadcast(service.getApplication());
                // 调用服务来下载条目
                service.runDownload(entry);
            } while (true);

            // 创建一个新的 Runnable 实例，类型为 1
            var nextTask = new DownloadServiceTask(service, 1);
            // 在主线程中执行下一个任务
            new Handler(Looper.getMainLooper()).post(nextTask);
            // Shutdown is posted to the main thread rather than done here, so stopForeground and
            // stopSelf run on the main looper.
            break;

          default:
            // 停止服务前台模式
            service.stopForeground(true);
            // 停止服务自身
            service.stopSelf();
            break;
        }
    }
}
