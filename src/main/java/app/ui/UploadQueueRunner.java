/*
 * Empties UploadService.queue on the worker, uploading each task in the order it comes off the
 * queue. The finally block then clears the running flag and the worker reference, calls
 * onQueueFinished, and stops the service if the queue is still empty.
 */
package app.ui;

import android.app.Service;

import com.bralelix.client.UploadService;

import java.util.concurrent.ConcurrentLinkedQueue;

/** 依次处理上传队列，结束后复位状态，队列为空时停止服务。 */
public final class UploadQueueRunner implements Runnable {

    @Override
    public void run() {
        ConcurrentLinkedQueue queue = UploadService.queue;
        try {
            // Stops at the first null poll, which means the queue was empty at that moment.
            for (UploadTask task; (task = UploadService.queue.poll()) != null; ) UploadService.upload(task);
        } finally {
            // Runs even if an upload throws, so the running flag does not stay set.
            UploadService.running.set(false);
            UploadService.worker = null;
            UploadService.onQueueFinished();
            Service s = UploadService.instance;
            // A task added after the last poll keeps the service from stopping here.
            if (s != null && UploadService.queue.isEmpty()) s.stopSelf();
        }
    }
}
