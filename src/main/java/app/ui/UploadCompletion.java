/*
 * Takes an upload outcome as a Boolean and a String and finishes the UploadTask: on cancellation
 * or failure it drops the request from ApiClient.requestCache and reports the result, and on
 * success it passes the returned string to ApiClient.uploadAppVersion. The latch is counted down
 * once after whichever branch ran, so a thread waiting on it is released.
 */
package app.ui;

import com.bralelix.client.UploadService;

import app.network.ActivityCallback;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

public final class UploadCompletion implements BiConsumer {
    public final UploadTask request;
    public final CountDownLatch latch;

    public UploadCompletion(UploadTask req, CountDownLatch latch) {
        this.request = req;
        this.latch = latch;
    }

    @Override
    public final void accept(Object t1, Object t2) {
        Boolean flag = (Boolean) t1;
        String message = (String) t2;
        UploadTask req = this.request;
        CountDownLatch lat = this.latch;

        ConcurrentLinkedQueue queue = UploadService.queue;
        boolean cancelled = req.cancelled;
        boolean success = flag;
        String filename = req.appName;
        UploadService service = UploadService.instance;

        // Cancellation is checked before success, so a cancelled request reports cancellation even
        // if the upload succeeded. A silent cancel (a task put back in the queue) reports nothing.
        if (cancelled) {
            ApiClient.requestCache.remove(req.id);
            // Reports the cancel as status 0 through an ActivityCallback tagged 10, with a fresh
            // one-element flag array.
            new ActivityCallback(req, new boolean[1], lat, 10).onResponse(0, message, false);
            UploadProgressCallback reporter = req.reporter;
            if (reporter != null && !req.silentCancel) {
                reporter.onUploadResult("\u5df2取消上传", false);
            }
        } else if (!success) {
            ApiClient.requestCache.remove(req.id);
            if (service != null) {
                service.clearProgress();
                // Shows notification 2002 with the file name and the failure message.
                service.showNotification(2002, service.buildNotification("\u4e0a传失败", filename + "\uff1a" + message, false));
            }
            UploadProgressCallback reporter = req.reporter;
            if (reporter != null) {
                reporter.onUploadResult(message, false);
            }
        } else {
            // On success the message string is passed as the sixth argument, alongside the task's
            // other fields.
            ApiClient.uploadAppVersion(
                    req.appId,
                    req.version,
                    req.platform,
                    req.buildNumber,
                    req.changelog,
                    message,
                    req.packageName,
                    req.altBuildNumber,
                    new ResultCallback2(req, lat, message, service, 2)
            );
        }

        // Runs after every branch, on the success path as soon as uploadAppVersion returns.
        lat.countDown();
    }
}
