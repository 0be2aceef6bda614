/*
 * Handles the two confirm dialogs on the upload queue screen for a single task. Mode 0 moves the
 * task to the front of the shared UploadService queue and starts it, and any other mode removes it
 * by id. Both paths end by asking the adapter's activity, which must be an UploadQueueActivity, to
 * refresh the list.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.UploadQueueActivity;
import com.bralelix.client.UploadService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 上传队列按钮点击监听器
 */
public final class UploadQueueClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final UploadAdapter holder;
    public final UploadTask task;

    public UploadQueueClickListener(UploadAdapter holder, UploadTask task, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                UploadAdapter adapter = holder;
                String taskKey = task.id;
                // 第一步：取得当前正在上传的任务
                UploadTask currentTask = UploadService.currentUpload;
                // Tasks are matched by id string, not by reference; if none matches, the loop ends
                // and only the refresh below runs.
                for (UploadTask t : UploadService.queue) {
                    if (t.id.equals(taskKey)) {
                        // 第二步：找到目标任务，调整当前任务的状态
                        if (currentTask != null) {
                            currentTask.active = false;
                        }
                        // If there is no current upload, no reordering happens and startNext runs
                        // on the queue as it stands.
                        if (currentTask != null) {
                            // 第三步：标记当前任务
                            currentTask.active = true;
                            currentTask.urgent = true;
                            // 第四步：调整队列位置（目标任务放到队首，当前任务排到其余任务之后）
                            ConcurrentLinkedQueue<UploadTask> q = UploadService.queue;
                            q.remove(t); // 从当前位置移除目标
                            q.offer(currentTask);  // 当前任务放到队尾
                            // Worked example with queue [A, B, C], current X and target C: after
                            // the remove and offer the queue is [A, B, X], which is copied and
                            // cleared; C is added, then A, B and X, giving [C, A, B, X].
                            ArrayList<UploadTask> others = new ArrayList<>(q);
                            q.clear();
                            q.offer(t); // 目标任务放最前面
                            for (UploadTask o : others) {
                                // t has already been removed once, so this check only matters if
                                // it was in the queue more than once.
                                if (o != t) q.offer(o); // 其他任务追加到后面
                            }
                        }
                        // 第五步：立即处理新的队首任务
                        UploadService.startNext();
                        // 第六步：刷新界面
                        UploadQueueActivity queueActivity = (UploadQueueActivity) adapter.activity;
                        queueActivity.refreshQueue();
                        return;
                    }
                }
                UploadQueueActivity queueActivity = (UploadQueueActivity) adapter.activity;
                queueActivity.refreshQueue();
                return;
            }
            default: {
                UploadAdapter adapter = holder;
                // The refresh after removal makes the list show the queue without this task.
                UploadService.removeByKey(task.id);
                UploadQueueActivity queueActivity = (UploadQueueActivity) adapter.activity;
                queueActivity.refreshQueue();
                break;
            }
        }
    }
}
