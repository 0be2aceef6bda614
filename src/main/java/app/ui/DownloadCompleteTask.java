/*
 * Runs after a download finishes: it tries to launch the package installer, then posts a result
 * notification. On success with a path, and only when the app may request package installs, it
 * opens the file through a FileProvider URI and sets installStarted under DownloadService.lock. If
 * starting the installer throws, the flag is reset and the notification serves as the fallback.
 * Tapping the notification opens InstallBridgeActivity with the path, and a change broadcast is
 * sent at the end in every case.
 */
package app.ui;

import common.DownloadItem;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bralelix.client.DownloadService;
import com.bralelix.client.InstallBridgeActivity;

import androidx.core.app.NotificationCompat;

import java.io.File;

public final class DownloadCompleteTask implements Runnable {
    public final DownloadService service;
    public final boolean success;
    public final String path;
    /**
     * installItem receives the installStarted flag, while resultItem only supplies saveDir for the
     * notification text.
     */
    public final DownloadItem installItem;
    public final String title;
    public final String taskId;
    public final DownloadItem resultItem;
    public final String errorMessage;

    public DownloadCompleteTask(DownloadService service, boolean success, String path, DownloadItem installItem,
            String title, String taskId, DownloadItem resultItem, String errorMessage) {
        this.service = service;
        this.success = success;
        this.path = path;
        this.installItem = installItem;
        this.title = title;
        this.taskId = taskId;
        this.resultItem = resultItem;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        Context context = service;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        // Default success text; it changes when the installer starts and is replaced outright on
        // failure.
        String text = "下载完成，点击安装";
        if (success && path != null) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                try {
                    // The authority is the package name plus '.fileprovider'; if it does not match
                    // a declared provider, getUriForFile throws and the fallback branch runs.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                    Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                    intent.setData(uri);
                    intent.addFlags(268435457);
                    context.startActivity(intent);
                    // The flag and text are set only after startActivity returns, so a launch that
                    // throws never marks the item as started.
                    synchronized (DownloadService.lock) {
                        installItem.installStarted = true;
                        text = "下载完成，正在安装…";
                    }
                } catch (Exception e) {
                    Log.w("DownloadSvc", "自动拉起安装器失败，转通知兜底: " + e);
                    synchronized (DownloadService.lock) {
                        installItem.installStarted = false;
                    }
                }
            }
        }
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download");
            builder.setSmallIcon(success ? android.R.drawable.stat_sys_download_done
                    : android.R.drawable.stat_notify_error);
            builder.setContentTitle(title == null ? taskId : title);
            if (success) {
                // Example: a launched install with a saveDir gives '下载完成，正在安装…（已存到应用目录）'.
                if (resultItem.saveDir != null) {
                    text = text + "（已存到应用目录）";
                }
            } else {
                text = "下载失败: " + errorMessage;
            }
            builder.setContentText(text);
            // The request code is the hash of taskId, or of 'd' when taskId is null, so different
            // tasks normally get separate PendingIntents.
            builder.setContentIntent(PendingIntent.getActivity(context, (taskId == null ? "d" : taskId).hashCode(),
                    new Intent(context, InstallBridgeActivity.class).putExtra("path", path), 201326592));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            // The id is taskId's hash plus 2004, with int wraparound, or 2004 alone for a null
            // taskId, so a repeat for the same task replaces its earlier notification.
            int id = 0;
            if (taskId != null) {
                id = taskId.hashCode();
            }
            id += 2004;
            notificationManager.notify(id, notification);
        } catch (Exception e) {
        }
        DownloadService.sendChangedBroadcast(context);
    }
}
