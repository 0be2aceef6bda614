/*
 * Keeps a process-wide, insertion-ordered table of download items guarded by one shared lock, and
 * runs a foreground service that fetches them over HTTP. enqueue adds or replaces an item,
 * broadcasts a change and starts the service. onStartCommand starts a DownloadServiceTask thread
 * when no slug is current and posts the foreground notification. runDownload follows redirects by
 * hand, streams to a file, throttles progress updates and checks the result. It then marks the
 * item DONE or FAILED, or returns it to PENDING for a retry or a different directory. UI code
 * reads the table through the locked query methods and reacts to the change broadcast.
 */
package com.bralelix.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;


import com.google.android.material.timepicker.AppHelpers;

import app.ui.DownloadServiceTask;
import app.ui.DownloadCompleteTask;
import common.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * 下载服务：负责后台下载APK文件
 * - 维护状态机（PENDING→DOWNLOADING→DONE/FAILED）
 * - 广播DOWNLOAD_CHANGED事件
 * - 运行前台服务，显示下载进度通知
 */
public class DownloadService extends Service {
    // 全局单例锁和状态
    public static final Object lock = new Object();
    // slug → DownloadItem（保持插入顺序）
    public static final LinkedHashMap<String, DownloadItem> tasks = new LinkedHashMap<>();
    /**
     * Slug of the item being handled. removeTask clears it when that item is removed, and
     * onStartCommand starts a new thread only while it is null.
     */
    public static String currentSlug;

    // 通知栏点击的fallback slug
    public static String fallbackSlug;

    /** 入队下载任务（去重，仅 PENDING/DOWNLOADING 时跳过） */
    public static boolean enqueue(Activity activity, String url, String slug, String title, String info, PendingIntent contentIntent) {
        // The duplicate check and the insert share one lock, so two callers cannot both add the
        // same slug. An item in DONE or FAILED state is replaced by a new DownloadItem; only
        // PENDING or DOWNLOADING blocks the call, which then returns false.
        synchronized (lock) {
            DownloadItem existing = tasks.get(slug);
            if (existing != null && (existing.state == STATE_PENDING || existing.state == STATE_DOWNLOADING)) return false;

            DownloadItem task = new DownloadItem();
            task.slug = slug;
            task.url = url;
            // The slug doubles as the file name, so a later download of the same slug into the
            // same directory overwrites the earlier file.
            task.fileName = slug;
            task.title = title;
            task.info = info;
            tasks.put(slug, task);
            
            if (info != null && !info.isEmpty()) {
                // The latest non-empty info is kept globally; postProgressNotification falls back
                // to it for items whose own info is empty.
                fallbackSlug = info;
            }
        }
        sendChangedBroadcast(activity);
        Intent service = new Intent(activity, DownloadService.class);
        // From Android O a background start needs startForegroundService, which obliges the
        // service to call startForeground soon; onStartCommand does that on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(activity, service);
        } else {
            activity.startService(service);
        }
        return true;
    }

    /** 发送 DOWNLOAD_CHANGED 广播 */
    public static void sendChangedBroadcast(Context ctx) {
        // A null context makes the call a no-op, so removeTask can pass along whatever context it
        // received.
        if (ctx == null) return;
        Intent broadcast = new Intent(BROADCAST_ACTION);
        ctx.sendBroadcast(broadcast);
    }

    private static final String BROADCAST_ACTION = "com.raltenia.ysc.DOWNLOAD_CHANGED";

    /**
     * Handles the install tap from a notification. It takes an APK path from the path extra and
     * checks the file still exists. On O and later it sends the user to the unknown-sources
     * setting if installs are not yet allowed; otherwise it opens the system installer with a
     * content URI.
     */
    public static class InstallClickReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            if (!"com.raltenia.ysc.INSTALL_CLICK".equals(intent.getAction())) return;
            String path = intent.getStringExtra("path");
            if (path == null) return;
            File file = new File(path);
            if (!file.exists()) { Toast.makeText(context, "安装包已不存在", Toast.LENGTH_SHORT).show(); return; }
            try {
                // The user is sent to the setting for this package and has to tap the notification
                // again once the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                    Intent s = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); context.startActivity(s);
                    Toast.makeText(context, "请先允许安装未知应用，再点通知安装", Toast.LENGTH_LONG).show(); return;
                }
                // A content URI with a read grant replaces a file path, since file URIs cannot be
                // handed to another app on newer Android. The authority is the package name plus
                // .fileprovider and must match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                i.setData(uri);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e) { Toast.makeText(context, "无法启动安装: " + e.getMessage(), Toast.LENGTH_SHORT).show(); }
        }
    }

    // ========== 外部查询API（供UI读取） ==========

    /** 查询下载进度，返回 [bytesDone, totalBytes, state]，无任务返回 null */
    public static long[] getProgress(String slug) {
        synchronized (lock) {
            DownloadItem t = tasks.get(slug);
            // Only active items report progress; a DONE or FAILED item returns null just like an
            // unknown slug, so callers use getStatus to tell these apart. totalBytes is -1 when
            // the server sent no length.
            if (t == null || (t.state != STATE_DOWNLOADING && t.state != STATE_PENDING)) return null;
            return new long[]{t.bytesDone, t.totalBytes, t.state};
        }
    }

    /** 删除指定任务 */
    public static void removeTask(Context ctx, String slug, boolean deleteFile) {
        DownloadItem t;
        synchronized (lock) {
            t = tasks.remove(slug);
            // Clearing currentSlug when the removed item was the current one lets onStartCommand
            // start a new thread.
            if (t != null && slug.equals(currentSlug)) currentSlug = null;
        }
        // The file is deleted after the lock is released, so disk I/O does not hold up other users
        // of the lock.
        if (t != null && deleteFile && t.filePath != null) {
            new File(t.filePath).delete();
        }
        if (t != null) sendChangedBroadcast(ctx);
    }

    /** 获取任务列表快照 */
    public static ArrayList<DownloadItem> snapshotTasks() {
        synchronized (lock) {
            // Returns a copy of the list in insertion order, so callers can iterate without the
            // lock; the DownloadItem objects are shared and their fields keep changing.
            return new ArrayList<>(tasks.values());
        }
    }

    /** 获取指定任务状态，无任务返回 -1 */
    public static int getStatus(String slug) {
        synchronized (lock) {
            DownloadItem t = tasks.get(slug);
            return t == null ? -1 : t.state;
        }
    }

    // ========== 前台服务逻辑 ==========

    public final Notification buildNotification(long bytesDone, long totalBytes, DownloadItem t) {
        // The title falls back from the item title to its file name, or to a generic service label
        // when there is no item.
        String empty = t == null ? "下载服务" : (t.title != null ? t.title : t.fileName);

        NotificationCompat.Builder n = new NotificationCompat.Builder(this, "download");
        n.setSmallIcon(android.R.drawable.stat_sys_download);
        n.setContentTitle(empty);
        n.setOngoing(true);

        String info;
        if (t == null) {
            info = "准备中...";
        } else if (t.state == DownloadService.STATE_PENDING) {
            info = "等待中...";
        } else if (totalBytes > 0) {
            double mb = bytesDone / 1048576.0;
            double totalMb = totalBytes / 1048576.0;
            double pct = bytesDone * 100.0 / totalBytes;
            info = String.format("%.1fMB / %.1fMB（%.0f%%）", mb, totalMb, pct);
        } else {
            double mb = bytesDone / 1048576.0;
            info = String.format("已下载 %.1fMB", mb);
        }
        n.setContentText(info);

        // setProgress takes ints, so both values are capped at Integer.MAX_VALUE. The bar is
        // indeterminate while pending, with no item, or with no known length.
        if (t != null && t.state == DownloadService.STATE_DOWNLOADING && totalBytes > 0) {
            int maxInt = (int) Math.min(totalBytes, Integer.MAX_VALUE);
            int progressInt = (int) Math.min(bytesDone, Integer.MAX_VALUE);
            n.setProgress(maxInt, progressInt, false);
        } else {
            n.setProgress(0, 0, true);
        }
        return n.build();
    }

    /**
     * Updates the progress notification and sets a tap action that opens AppDetailActivity for the
     * item's info slug or the global fallback. Any exception is swallowed, so a notification
     * problem does not interrupt the download.
     */
    public final void postProgressNotification(long bytesDone, long totalBytes, DownloadItem t) {
        try {
            String info;
            if (totalBytes > 0) {
                double mb = bytesDone / 1048576.0;
                double totalMb = totalBytes / 1048576.0;
                double pct = bytesDone * 100.0 / totalBytes;
                info = String.format("%.1fMB / %.1fMB（%.0f%%）", mb, totalMb, pct);
            } else {
                double mb = bytesDone / 1048576.0;
                info = String.format("已下载 %.1fMB", mb);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download");
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            String title = t.title != null ? t.title : t.fileName;
            builder.setContentTitle(title);
            builder.setContentText(info);
            builder.setOngoing(true);

            // 获取slug并设置点击Intent
            String slug = (t.info != null && !t.info.isEmpty()) ? t.info : fallbackSlug;
            if (slug != null && !slug.isEmpty()) {
                try {
                    Intent i = new Intent(this, AppDetailActivity.class);
                    i.putExtra("slug", slug);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    // The request code is the slug's hash, so each slug gets its own PendingIntent
                    // and FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is required
                    // when targeting Android 12 and later.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, slug.hashCode(), i, flags);
                    builder.setContentIntent(contentIntent);
                } catch (Exception e) { /* 忽略 */ }
            }

            // 设置进度条
            if (totalBytes > 0) {
                int maxInt = (int) Math.min(totalBytes, Integer.MAX_VALUE);
                int progressInt = (int) Math.min(bytesDone, Integer.MAX_VALUE);
                builder.setProgress(maxInt, progressInt, false);
            } else {
                builder.setProgress(0, 0, true);
            }

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // NOTIFICATION_ID equals the id passed to startForeground, so this updates the
            // foreground notification in place instead of adding another.
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) { /* 忽略通知错误 */ }
    }

    // ========== 下载单个任务（重定向、完整性校验、失败重试） ==========

    public final void runDownload(DownloadItem task) {
        // file stays null until the target path is built, so the error path deletes a file only
        // after a path was made.
        File file = null;
        String error;
        boolean success;
        try {
            // An item's own saveDir wins over the default directory; the permission fallback below
            // sets it, so the retry writes to app-private storage.
            File dir = task.saveDir != null ? new File(task.saveDir) : AppHelpers.downloadDir(this);
            file = new File(dir, task.fileName);

            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            // Automatic redirects are turned off and followed by hand below, because
            // HttpURLConnection does not follow redirects that switch protocol, such as http to
            // https.
            connection.setInstanceFollowRedirects(false);
            int responseCode = connection.getResponseCode();
            // 手动跟随重定向，最多 5 次
            int redirects = 0;
            while (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307) {
                // Five hops are allowed: on the sixth redirect response the loop stops, and the
                // check below throws with that 3xx code. Example: six 302s in a row give five new
                // connections, then the error.
                if (redirects++ >= 5) break;
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null || location.isEmpty()) {
                    throw new Exception("重定向异常(HTTP " + responseCode + ")");
                }
                connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setInstanceFollowRedirects(false);
                responseCode = connection.getResponseCode();
            }
            // Any status other than 200 becomes an exception whose message contains "HTTP " plus
            // the code; the catch block reads that text to treat 4xx and 5xx as permanent.
            if (responseCode != 200) {
                throw new Exception("服务器返回 HTTP " + responseCode);
            }

            // This is -1 when the server sends no Content-Length, and the completeness check below
            // is then skipped.
            long total = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0L;
            long lastReported = 0L;
            long lastTime = 0L;
            while (true) {
                int read = in.read(buffer);
                if (read <= 0) break;
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                // 每 64KB 或 250ms 更新一次进度
                if (done - lastReported < 65536L && now - lastTime < 250L) {
                    // Progress is published once 64 KiB have arrived since the last report or 250
                    // ms have passed. In this skip branch lastTime keeps its value, so the window
                    // is measured from the last report. The first buffer always reports, since
                    // lastTime starts at 0.
                    now = lastTime;
                } else {
                    synchronized (lock) {
                        task.bytesDone = done;
                        task.totalBytes = total;
                    }
                    postProgressNotification(done, total, task);
                    sendChangedBroadcast(this);
                    lastReported = done;
                }
                lastTime = now;
            }
            out.close();
            in.close();

            // 完整性校验
            long length = file.length();
            // Checks run in order: fewer bytes than the declared length, then a file under 1024
            // bytes, which is rejected even when no length was declared. Either case deletes the
            // file and fails the item without a retry.
            if (total > 0L && done < total) {
                error = "下载不完整（" + done + "/" + total + " 字节）";
                file.delete();
            } else if (length < 1024L) {
                error = "下载内容异常（文件过小）";
                file.delete();
            } else {
                // The final counts, the absolute path and DONE are set in one locked step, so
                // readers holding the lock do not see DONE without a filePath.
                synchronized (lock) {
                    task.bytesDone = done;
                    task.totalBytes = total;
                    task.filePath = file.getAbsolutePath();
                    task.state = STATE_DONE;
                    error = null;
                }
            }
            success = error == null;
            if (!success) synchronized (lock) {
                task.error = error;
                task.state = STATE_FAILED;
            }
        } catch (Exception e) {
            error = e.getMessage();
            // 目录无写权限时改用应用私有目录，重新排队
            if (error != null && (error.contains("EACCES") || error.contains("Permission denied"))) {
                if (file != null) {
                    file.delete();
                }
                File fallbackDir = new File(getApplicationContext().getExternalFilesDir(null), "downloads");
                if (!fallbackDir.exists()) {
                    fallbackDir.mkdirs();
                }
                synchronized (lock) {
                    task.state = STATE_PENDING;
                    task.saveDir = fallbackDir.getAbsolutePath();
                }
                Log.w("DownloadSvc", "目录无权限，降级到应用私有目录重试: " + task.fileName);
                return;
            }
            if (file != null) {
                file.delete();
            }
            int retries = 0;
            try {
                retries = task.retryCount;
            } catch (Exception ignored) {}
            // HTTP 4xx/5xx 视为永久失败，其余错误最多重试 2 次
            boolean permanent = error != null && (error.contains("HTTP 4") || error.contains("HTTP 5"));
            // Messages containing "HTTP 4" or "HTTP 5" are permanent. Other failures, such as
            // timeouts or broken streams, return to PENDING while retryCount is under 2, so with
            // retryCount starting at 0 an item gets three attempts before FAILED.
            if (!permanent && retries < 2) {
                int attempt;
                synchronized (lock) {
                    attempt = task.retryCount = retries + 1;
                    task.state = STATE_PENDING;
                }
                Log.w("DownloadSvc", "后台断流重试 #" + attempt + " " + task.fileName);
                return;
            }
            synchronized (lock) {
                task.error = error == null ? "下载失败" : error;
                task.state = STATE_FAILED;
            }
            success = false;
        }
        // Reached only with a final outcome, DONE or FAILED, because retries and the directory
        // fallback return earlier. The result is posted to the main thread, where
        // DownloadCompleteTask runs.
        DownloadCompleteTask complete = new DownloadCompleteTask(this, success, task.filePath, task, task.title, task.fileName, task, task.error);
        new Handler(Looper.getMainLooper()).post(complete);
    }

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // The channel id must match the "download" id the builders use, because from O a
            // notification on a missing channel is not shown. Low importance keeps the frequent
            // progress updates silent.
            if (nm.getNotificationChannel("download") == null) nm.createNotificationChannel(new android.app.NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // An empty table stops the service. Otherwise a DownloadServiceTask thread is started only
        // when currentSlug is null.
        if (tasks.isEmpty()) {
            stopForeground(true);
            stopSelf();
        } else if (currentSlug == null) {
            new Thread(new DownloadServiceTask(this, 0)).start();
        }
        try {
            DownloadItem task = null;
            synchronized (lock) {
                String slug = currentSlug;
                if (slug != null) task = tasks.get(slug);
            }
            if (task != null) {
                // Called on each start command, which meets the startForegroundService requirement
                // from enqueue. Without a current item it shows a preparing placeholder with an
                // indeterminate bar.
                startForeground(2003, buildNotification(task.bytesDone, task.totalBytes, task));
            } else {
                startForeground(2003, buildNotification(0, -1L, null));
            }
        } catch (Exception e) {
        }
        // START_NOT_STICKY means the system does not recreate the service after the process is
        // killed; the static task table is lost with the process anyway.
        return START_NOT_STICKY;
    }

    // ========== 状态常量 ==========
    static final int STATE_PENDING = 0;
    /**
     * These values are stored in DownloadItem.state; getStatus adds -1 for an unknown slug.
     */
    static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private static final int NOTIFICATION_ID = 2003;
}
