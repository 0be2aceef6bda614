package com.raltenia.ysc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bralelix.client.MessagesActivity;
import com.bralelix.client.UploadAppActivity;
import com.bralelix.client.UploadQueueActivity;
import com.bralelix.client.UploadService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.ApiClient;
import app.ui.UploadTask;

/** Uploads: a new app, the upload queue, a new version that needs the owner's approval. */
public class UploadTest extends AppTest {

    static File apk(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        Files.write(file.toPath(), bytes);
        return file;
    }

    static UploadAppActivity form(Intent intent) {
        return Robolectric.buildActivity(UploadAppActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), UploadAppActivity.class)).setup().get();
    }

    /** Runs the upload service that the queue started, until its queue is empty. */
    static void runUploads() {
        startUploads();
        waitFor(() -> !UploadService.running.get());
    }

    static void startUploads() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void anInstalledAppIsUploadedAsANewApp() throws Exception {
        backend.addUser("up@example.com", "Secret123", "上传者", "publisher");
        logIn("up@example.com", "Secret123");
        waitFor(ApiClient::isLoggedIn);
        File file = apk("tool.apk", 3000);
        UploadAppActivity form = form(new Intent().putExtra("apk_path", file.getPath()).putExtra("apk_pkg", "com.example.tool")
                .putExtra("apk_ver", "1.0").putExtra("apk_name", ""));
        form.versionInput.setText("");
        form.uploadButton.performClick();
        assertEquals("请填写应用名", ShadowToast.getTextOfLatestToast());
        form.nameInput.setText("小工具");
        form.versionInput.setText("1.0");
        form.descriptionInput.setText("一个小工具");
        form.reviewCheck.setChecked(false);
        form.allowOthersUpdateCheck.setChecked(false);
        form.uploadButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runUploads();
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject app = backend.apps.values().iterator().next();
        assertEquals("小工具", app.getString("name"));
        assertEquals("com.example.tool", app.getString("packageName"));
        assertFalse(app.getBoolean("allowOthersUpdate") || app.getBoolean("updateReviewRequired"));
        JSONObject version = app.getJSONArray("versions").getJSONObject(0);
        assertArrayEquals(Files.readAllBytes(file.toPath()), backend.file(version.getString("id")));
    }

    /** A new version 2.0 of app; its upload stops at its first progress report until resumed. */
    static UploadTask task(String name, int size, JSONObject app, Semaphore sending, Semaphore resume) throws Exception {
        UploadTask task = new UploadTask();
        task.id = task.appName = name;
        task.apkFile = apk(name + ".apk", size);
        task.appId = app == null ? null : app.getString("id");
        task.version = "2.0";
        task.buildNumber = "2";
        task.listener = (read, total) -> {
            if (read < total && read <= 262144) {
                sending.release();
                resume.acquireUninterruptibly();
            }
        };
        return task;
    }

    static void choose(UploadQueueActivity queue, int row, int button) {
        queue.list.getChildAt(row).performClick();
        press(latestDialog(), button);
    }

    @Test
    public void theQueueCancelsUploadsAndRunsAChosenOneFirst() throws Exception {
        Semaphore sending = new Semaphore(0), resume = new Semaphore(0);
        for (String name : new String[]{"甲", "乙"}) UploadService.queue.offer(task(name, 10, null, sending, resume));
        UploadQueueActivity queue = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        assertEquals(2, queue.list.getChildCount());
        choose(queue, 1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[甲（等待中）]", texts(queue.list).toString());
        UploadService.queue.clear();

        JSONObject me = signedIn("up@example.com", "publisher");
        JSONObject dropped = backend.addApp("草稿", "工具", "com.example.draft", "1.0", 1, new byte[16], me);
        UploadService.add(RuntimeEnvironment.getApplication(), task("草稿", 1 << 20, dropped, sending, resume));
        startUploads();
        assertTrue(sending.tryAcquire(20, TimeUnit.SECONDS));
        queue = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        choose(queue, 0, AlertDialog.BUTTON_NEGATIVE);
        resume.release();
        waitFor(() -> !UploadService.running.get());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("已取消上传", String.valueOf(shadowOf(nm).getNotification(2002).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(1, dropped.getJSONArray("versions").length());

        // 优先上传 while another upload runs: the running one is given up and runs again after the chosen one.
        JSONObject large = backend.addApp("大地图", "工具", "com.example.map", "1.0", 1, new byte[16], me);
        JSONObject small = backend.addApp("小不点", "工具", "com.example.dot", "1.0", 1, new byte[16], me);
        UploadService.add(RuntimeEnvironment.getApplication(), task("大地图", 1 << 20, large, sending, resume));
        UploadService.add(RuntimeEnvironment.getApplication(), task("小不点", 10, small, sending, resume));
        startUploads();
        assertTrue(sending.tryAcquire(20, TimeUnit.SECONDS));
        queue = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        assertEquals("[大地图（上传中）, 小不点（等待中）]", texts(queue.list).toString());
        choose(queue, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[小不点（等待中）, 大地图（等待中）]", texts(queue.list).toString());
        resume.release();
        assertTrue(sending.tryAcquire(20, TimeUnit.SECONDS));
        resume.release();
        waitFor(() -> !UploadService.running.get() && large.optJSONArray("versions").length() == 2 && small.optJSONArray("versions").length() == 2);
        assertTrue(Integer.parseInt(small.getJSONArray("versions").getJSONObject(0).getString("id"))
                < Integer.parseInt(large.getJSONArray("versions").getJSONObject(0).getString("id")));
    }

    @Test
    public void aNewVersionFromAnotherUserWaitsForTheOwnersApproval() throws Exception {
        JSONObject owner = backend.addUser("own@example.com", "Secret123", "作者", "publisher");
        JSONObject app = backend.addApp("相册", "工具", "com.example.album", "1.0", 10, new byte[2048], owner);
        backend.addUser("fan@example.com", "Secret123", "热心人", "publisher");
        logIn("fan@example.com", "Secret123");
        waitFor(ApiClient::isLoggedIn);
        File file = apk("album.apk", 2048);
        UploadAppActivity form = form(new Intent().putExtra("app_id", app.getString("id")).putExtra("apk_path", file.getPath())
                .putExtra("apk_pkg", "com.example.album").putExtra("apk_ver", "2.0").putExtra("apk_name", "相册"));
        form.changelogInput.setText("新功能");
        form.uploadButton.performClick();
        runUploads();
        waitFor(() -> backend.updateRequests.size() == 1);
        assertEquals(1, app.getJSONArray("versions").length());
        ApiClient.clearSession();
        logIn("own@example.com", "Secret123");
        waitFor(() -> "作者".equals(ApiClient.getUserName()));
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        waitFor(() -> messages.listContainer.getChildCount() > 0);
        messages.loadNotifications();
        waitFor(() -> findButton(messages.getWindow().getDecorView(), "通过") != null);
        findButton(messages.getWindow().getDecorView(), "通过").performClick();
        ((androidx.appcompat.app.AlertDialog) dialogWith("通过后将合并为正式版本")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.optJSONArray("versions").length() == 2);
        assertEquals("2.0", app.getJSONArray("versions").getJSONObject(0).getString("version"));
        assertEquals("新功能", app.getJSONArray("versions").getJSONObject(0).getString("changelog"));
    }

    @Test
    public void anUploadAnswersTheRequestItWasMadeFor() throws Exception {
        backend.addUser("ask@example.com", "Secret123", "提问者", "publisher");
        JSONObject helper = backend.addUser("help@example.com", "Secret123", "热心人", "publisher");
        backend.addApp("旧应用", "工具", "com.example.old", "1.0", 1, new byte[1024], helper);
        logIn("ask@example.com", "Secret123");
        waitFor(ApiClient::isLoggedIn);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/requests").post(okhttp3.RequestBody.create(
                "{\"content\":\"求一个记账应用\",\"category\":\"工具\"}", okhttp3.MediaType.parse("application/json"))).build(), null);
        waitFor(() -> backend.requests.size() == 1);
        ApiClient.clearSession();
        logIn("help@example.com", "Secret123");
        waitFor(() -> "热心人".equals(ApiClient.getUserName()));
        com.bralelix.client.RequestsActivity requests = Robolectric.buildActivity(com.bralelix.client.RequestsActivity.class).setup().get();
        waitFor(() -> requests.requestList.getChildCount() == 1);
        requests.requestList.getChildAt(0).performClick();
        waitFor(() -> shownDialogs().contains("求一个记账应用"));
        ((AlertDialog) dialogWith("求一个记账应用")).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> shownDialogs().contains("本地上传 APK 回应"));
        findText(dialogWith("本地上传 APK 回应").getWindow().getDecorView(), "本地上传 APK 回应（自动归入本帖分类）").performClick();
        Intent reply = shadowOf(requests).getNextStartedActivity();
        assertEquals("工具", reply.getStringExtra("reply_category"));
        UploadAppActivity form = form(reply.putExtra("apk_path", apk("book.apk", 2048).getPath()).putExtra("apk_pkg", "com.example.book")
                .putExtra("apk_ver", "1.0").putExtra("apk_name", "记账本"));
        form.uploadButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runUploads();
        waitFor(() -> shownDialogs().contains("回应到需求帖"));
        ((AlertDialog) dialogWith("回应到需求帖")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) dialogWith("编辑需求回应")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
        assertEquals("记账本", backend.requests.values().iterator().next().getJSONArray("replies").getJSONObject(0).getString("appName"));
    }

    static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
