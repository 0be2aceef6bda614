/*
 * Works through a static queue of upload tasks that callers, screens and the worker thread all
 * share. add offers a task and starts the foreground service, and onStartCommand then shows
 * notification 2001 and calls startNext. startNext starts a single UploadQueueRunner thread only
 * when the running flag changes from false to true. upload handles one task at a time and blocks
 * on a latch until the sign request's callback chain releases it. currentUpload, instance and each
 * task's cancelled, silentCancel and urgent flags are the state shared between the worker, the UI
 * and removeByKey.
 */
package com.bralelix.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.ApiClient;
import app.ui.ProgressListener;
import app.ui.SignResponseCallback;
import app.ui.UploadCompletion;
import app.ui.UploadQueueRunner;
import app.ui.UploadTask;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Uploads the queued APKs one by one in the background: each file is sent to a signed address,
 * then recorded as a new version. Progress is notification 2001, results are 2002.
 */
public class UploadService extends Service implements ProgressListener {
    /**
     * Holds tasks that have not started yet. It is a concurrent queue, so several threads can
     * offer, iterate and remove without a lock.
     */
    public static final ConcurrentLinkedQueue<UploadTask> queue = new ConcurrentLinkedQueue<>();
    /**
     * startNext starts a worker only when this changes from false to true, so a second call while
     * it is true starts nothing.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static volatile Thread worker;
    /**
     * Set in onCreate and cleared in onDestroy. The static methods null-check it because the
     * service may not exist when they run.
     */
    public static volatile UploadService instance;
    public static volatile UploadTask currentUpload;

    /** Queues a task and starts the service that works through the queue. */
    public static void add(Context context, UploadTask task) {
        // The task is offered before the service starts, so the startNext call in onStartCommand
        // finds it in the queue.
        queue.offer(task);
        ContextCompat.startForegroundService(context, new Intent(context, UploadService.class));
    }

    /**
     * Starts the worker unless it already runs. A running upload that 优先上传 put back in the
     * queue (urgent) is given up silently; it runs again when its turn comes.
     */
    public static void startNext() {
        UploadTask current = currentUpload;
        // Setting both flags marks the running urgent task to be abandoned. upload clears both
        // flags again when the task comes up a second time.
        if (current != null && current.urgent) current.cancelled = current.silentCancel = true;
        // compareAndSet checks and sets in one step, so two calls at the same moment cannot both
        // start a thread.
        if (running.compareAndSet(false, true)) {
            worker = new Thread(new UploadQueueRunner());
            worker.start();
        }
    }

    /** Drops a waiting task, or cancels the running one, by its key. */
    public static void removeByKey(String key) {
        // Iterating a ConcurrentLinkedQueue while removing from it does not throw. Every task with
        // a matching id is removed, not just the first one.
        for (UploadTask task : queue) {
            if (task.id.equals(key)) queue.remove(task);
        }
        UploadTask current = currentUpload;
        if (current != null && current.id.equals(key)) {
            current.cancelled = true;
            // silentCancel is cleared so that this cancel is told apart from the urgent requeue in
            // startNext.
            current.silentCancel = false;
        }
        ApiClient.requestCache.remove(key);
    }

    /** The running upload first, then the waiting ones; an upload being given up is left out. */
    public static ArrayList<UploadTask> getActiveUploads() {
        ArrayList<UploadTask> list = new ArrayList<>();
        UploadTask current = currentUpload;
        // currentUpload is read once into a local, so a change between the check and the add
        // cannot mix two different tasks.
        if (current != null && !current.cancelled) list.add(current);
        // A running task requeued as urgent is skipped above because it is cancelled, so it shows
        // up once, from the queue.
        list.addAll(queue);
        return list;
    }

    /** Uploads one task and returns when its version is recorded or it failed. */
    public static void upload(UploadTask task) {
        currentUpload = task;
        task.active = true;
        // A requeued task may still carry flags from its earlier attempt; clearing them starts the
        // upload fresh.
        task.cancelled = task.silentCancel = task.urgent = false;
        UploadService service = instance;
        // Without a service instance the upload still runs, just with no notification.
        if (service != null) service.showNotification(2001, service.buildNotification("正在上传", task.appName, true));
        // The latch goes into UploadCompletion, and upload returns only after it is counted down
        // or await is interrupted.
        CountDownLatch latch = new CountDownLatch(1);
        try {
            MediaType json = MediaType.parse("application/json; charset=utf-8");
            // The sign request describes the file by its name and byte length. File.length gives 0
            // for a missing file.
            String body = new JSONObject().put("fileName", task.apkFile.getName()).put("size", task.apkFile.length()).toString();
            // A missing cookie is sent as an empty Cookie header.
            Request request = new Request.Builder().url(ApiClient.base + "/api/upload/sign")
                    .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                    .post(RequestBody.create(json, body)).build();
            ApiClient.httpClient.newCall(request).enqueue(
                    new SignResponseCallback(new UploadCompletion(task, latch), task.apkFile, service, 0));
            latch.await();
        } catch (Exception e) {
            // Failures from building the JSON or request, and an interrupted await, all end here.
            // The reporter is optional.
            if (task.reporter != null) task.reporter.onUploadResult("上传失败: " + e.getMessage(), false);
        }
        // Cleared on both paths, so getActiveUploads stops listing this task as running.
        currentUpload = null;
    }

    public static void onQueueFinished() {
        // Clears the running task and, when a service exists, removes the progress notification.
        currentUpload = null;
        UploadService service = instance;
        if (service != null) service.clearProgress();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // Channels exist from API 26 on. The check leaves an existing channel and its settings
            // untouched.
            if (nm.getNotificationChannel("upload") == null) {
                nm.createNotificationChannel(new NotificationChannel("upload", "上传", NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground follows every start command, including when a worker is already running,
        // since startForegroundService expects it promptly.
        startForeground(2001, buildNotification("正在上传", "准备中...", true));
        startNext();
        // START_NOT_STICKY: the system does not recreate the service after killing it, and the
        // static queue lives only in process memory.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final Notification buildNotification(String title, String text, boolean ongoing) {
        return new NotificationCompat.Builder(this, "upload")
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_upload_done)
                .setContentTitle(title).setContentText(text).setOngoing(ongoing).setAutoCancel(!ongoing).build();
    }

    public final void showNotification(int id, Notification notification) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** Removes the progress notification. */
    public final void clearProgress() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2001);
    }

    @Override
    public void onProgress(long read, long total) {
        UploadTask task = currentUpload;
        // The raw byte counts go to the task's own listener before the notification is updated.
        if (task != null && task.listener != null) task.listener.onProgress(read, total);
        // Multiplying before dividing keeps integer precision: read 512 of total 2048 gives 25. A
        // total of 0 or less gives 0.
        int percent = total > 0 ? (int) (read * 100 / total) : 0;
        showNotification(2001, new NotificationCompat.Builder(this, "upload").setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("正在上传").setContentText(task != null ? task.appName : "")
                .setProgress(100, percent, false).setOngoing(true).build());
    }
}
