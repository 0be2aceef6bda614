/*
 * Exercises downloading and installing apps, the download manager, the download folder setting,
 * the update check, receiving a shared file and the app's own update prompt, all against the stub
 * backend. The screens queue downloads, and the service start is only recorded. So each test
 * builds DownloadService from the recorded intent and waits on its static task table for the
 * wanted state. Package manager state is set through its shadow, both to allow or refuse install
 * permission and to fake an installed package. Results are read from recorded intents, toasts,
 * dialogs, files on disk and the backend's own JSON records.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.DownloadDirActivity;
import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;
import com.bralelix.client.MainActivity;
import com.bralelix.client.UpdateCheckActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import common.DownloadItem;

/** Downloads, the download manager and folder, the update check, self-update. */
public class DownloadTest extends AppTest {
    /**
     * A 4096-byte file of zeros. It is large enough to pass the size check that a 100-byte file
     * fails, and it is compared byte for byte with what lands on disk.
     */
    static final byte[] APK = new byte[4096];
    JSONObject owner;

    /**
     * Every app here is in the tools category and shares one publisher, created on first use. The
     * package, version and build vary per test.
     */
    JSONObject app(String name, String pkg, String version, int build) {
        if (owner == null) owner = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        return backend.addApp(name, "工具", pkg, version, build, APK, owner);
    }

    /** Runs the download service the queue started, until the task is done. */
    static DownloadItem runDownloads(String key) {
        return runDownloads(key, DownloadService.STATE_DONE);
    }

    /**
     * Takes the next service start the queue recorded, so each call uses up one start and expects
     * it to be for DownloadService. Robolectric does not run started services by itself, hence the
     * manual create and startCommand.
     */
    static DownloadItem runDownloads(String key, int state) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The key is the file name, name-vversion.apk; for example, 工具箱 at version 2.0 gives
        // 工具箱-v2.0.apk.
        waitFor(() -> DownloadService.getStatus(key) == state);
        // Returns the task record from the service's static table so the test can inspect its file
        // and error.
        return DownloadService.tasks.get(key);
    }

    @Test
    public void aFlaggedVersionIsDownloadedAfterTheWarningAndInstalled() throws Exception {
        JSONObject app = app("工具箱", "com.example.box", "2.0", 20);
        // The violation tag makes the download button show a safety warning first.
        app.put("tags", "violation");
        // Allowing installs lets the finished download go straight to the install intent, unlike
        // the update test, which refuses it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> detail.versionList.findViewById(R.id.btn_download) != null);
        detail.versionList.findViewById(R.id.btn_download).performClick();
        assertTrue(textOf(latestDialog()).contains("安全提醒"));
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is idled before the queued
        // service start is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadItem task = runDownloads("工具箱-v2.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(new File(task.filePath).toPath()));
        // The backend counts the download in its stored app record.
        assertEquals(1, app.getInt("downloads"));
        // The test waits for the task's install flag before reading the recorded install activity.
        waitFor(() -> task.installStarted);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    }

    /**
     * Opens the detail page for an app and waits until its version row has a download button.
     */
    static AppDetailActivity detail(JSONObject app) throws Exception {
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> detail.versionList.findViewById(R.id.btn_download) != null);
        return detail;
    }

    @Test
    public void theManagerListsFinishedAndFailedDownloadsAndDeletesOne() throws Exception {
        JSONObject app = app("阅读器", "com.example.reader", "1.0", 10);
        // A file too small to be an app fails its size check, says why, and can be queued again.
        AppDetailActivity broken = detail(backend.addApp("坏包", "工具", "com.example.bad", "1.0", 1, new byte[100], owner));
        broken.versionList.findViewById(R.id.btn_download).performClick();
        // The 100-byte file fails with a size error. The same button then queues it again, as the
        // toast shows.
        assertEquals("下载内容异常（文件过小）", runDownloads("坏包-v1.0.apk", DownloadService.STATE_FAILED).error);
        broken.versionList.findViewById(R.id.btn_download).performClick();
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        // The second app downloads normally, giving the manager one finished row and one failed
        // row.
        AppDetailActivity detail = detail(app);
        detail.versionList.findViewById(R.id.btn_download).performClick();
        DownloadItem task = runDownloads("阅读器-v1.0.apk");
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        LinearLayout list = manager.findViewById(R.id.dl_list);
        waitFor(() -> texts(list).contains("阅读器 1.0\n已下载，点击安装") && texts(list).contains("坏包 v1.0\n失败: 下载内容异常（文件过小）"));
        // The finished download is expected as the first row. A long click asks to delete it, and
        // the positive button confirms.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Deleting removes both the file and its row.
        assertFalse(new File(task.filePath).exists());
        assertFalse(texts(list).contains("阅读器 1.0\n已下载，点击安装"));
    }

    @Test
    public void sharingAnApkFetchesItFirstAndSaysWhenTheServerHasNone() throws Exception {
        JSONObject paint = app("画板", "com.example.paint", "1.0", 10);
        AppDetailActivity detail = detail(paint);
        // The share button offers a choice. Picking the install-package item fetches the file into
        // the cache before the chooser opens.
        detail.versionList.findViewById(R.id.btn_share).performClick();
        ManageTest.choose(dialogWith("分享 画板"), "分享安装包");
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        // The cached copy is named name_version.APK.
        assertArrayEquals(APK, Files.readAllBytes(new File(detail.getCacheDir(), "画板_1.0.APK").toPath()));
        // A file the server does not have is an error page, and nothing is shared.
        paint.getJSONArray("versions").getJSONObject(0).put("filePath", app.ui.ApiClient.base + "/api/download/none");
        // The version's file now points at a path the stub does not serve, so the fetch gets HTTP
        // 404. A fresh detail page reads the changed record.
        AppDetailActivity again = detail(paint);
        again.versionList.findViewById(R.id.btn_share).performClick();
        ManageTest.choose(dialogWith("分享 画板"), "分享安装包");
        waitFor(() -> "下载安装包失败: 服务器返回 HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        // No chooser is started when the fetch fails.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theDownloadFolderRefusesOtherStorageAndResets() {
        DownloadDirActivity dir = Robolectric.buildActivity(DownloadDirActivity.class).setup().get();
        // A tree URI on a volume other than primary storage is refused with a toast. 1001 is the
        // request code the screen is expected to handle.
        dir.onActivityResult(1001, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3AMusic")));
        assertEquals("仅支持手机主存储目录，请换一个位置", ShadowToast.getTextOfLatestToast());
        // A custom folder is stored first so the reset has something to undo. The reset restores
        // the default path and shows it under /sdcard.
        dir.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("download_dir", "Music").apply();
        dir.findViewById(R.id.btn_reset).performClick();
        assertEquals("Download/云烟市场", dir.getSharedPreferences("app", Context.MODE_PRIVATE).getString("download_dir", ""));
        assertEquals("当前目录：/sdcard/Download/云烟市场", ((TextView) dir.findViewById(R.id.tv_current_dir)).getText().toString());
    }

    @Test
    public void theUpdateCheckListsNewerBuildsAndQueuesThemAll() throws Exception {
        // Fakes an installed notes app at version 1.0, build 10, so the backend's build 11 counts
        // as newer.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        installed.versionName = "1.0";
        installed.setLongVersionCode(10);
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        backend.addVersion(app("便签", "com.example.notes", "1.0", 10), "1.1", 11, APK, owner);
        // An app that is not installed must not show in the update list.
        app("无关", "com.example.other", "3.0", 30);
        UpdateCheckActivity check = Robolectric.buildActivity(UpdateCheckActivity.class).setup().get();
        LinearLayout list = check.findViewById(R.id.update_list);
        waitFor(() -> check.updateItems.size() == 1 && list.getChildCount() > 0);
        assertEquals("便签", check.updateItems.get(0).title);
        assertTrue(texts(list).toString().contains("已装 1.0 → 最新 1.1"));
        // Refusing install permission makes the finished update ask for it instead of installing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // Queuing all updates disables the row's own button while its task waits.
        check.findViewById(R.id.btn_update_all).performClick();
        // Clearing the waiting task in the manager lets the row start the update again.
        Button one = list.findViewById(R.id.btn_update_one);
        assertFalse(one.isEnabled());
        // Clearing the running tab, after confirming, removes the waiting task, and the row's
        // button turns back to 更新.
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        manager.findViewById(R.id.tab_running).performClick();
        manager.findViewById(R.id.btn_clear).performClick();
        press(dialogWith("清空下载中"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> one.isEnabled() && "更新".contentEquals(one.getText()));
        one.performClick();
        // The row's click queues the update again, and it is run to completion.
        runDownloads("便签-v1.1.apk");
        // Without the install permission the finished update asks for it, for this app's package.
        waitFor(() -> shownDialogs().contains("需要安装权限"));
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The permission dialog opens settings for this app's own package, not for the updated
        // one.
        assertEquals("package:com.raltenia.ysc", shadowOf(check).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReceivedFileIsOfferedForUploadOrKeptWhenItIsNoApp() throws Exception {
        backend.addUser("up@example.com", "Secret123", "上传者", "publisher");
        logIn("up@example.com", "Secret123");
        // Waits for the login to finish before the file is received.
        waitFor(app.ui.ApiClient::isLoggedIn);
        Context context = RuntimeEnvironment.getApplication();
        // Registers an external storage directory in the shadow environment before the file is
        // received.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        File apk = new File(context.getCacheDir(), "market.apk");
        // The build's packaged resources file stands in as an APK; the dialog is expected to name
        // this app's package, com.raltenia.ysc.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The file is handed over as a content URI from this app's file provider.
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, "com.raltenia.ysc.fileprovider", apk);
        com.bralelix.client.ReceiveApkActivity receive = Robolectric.buildActivity(com.bralelix.client.ReceiveApkActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        ((AlertDialog) dialogWith("com.raltenia.ysc")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming starts the upload screen, with the parsed package name as an extra.
        Intent upload = shadowOf(receive).getNextStartedActivity();
        assertEquals("com.raltenia.ysc", upload.getStringExtra("apk_pkg"));
        // A plain text file is not an app. Declining the offer finishes the screen and leaves the
        // file in place.
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "hello".getBytes());
        com.bralelix.client.ReceiveApkActivity other = Robolectric.buildActivity(com.bralelix.client.ReceiveApkActivity.class,
                new Intent(Intent.ACTION_VIEW, androidx.core.content.FileProvider.getUriForFile(context, "com.raltenia.ysc.fileprovider", text))).setup().get();
        ((AlertDialog) dialogWith("不是应用程序")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertTrue(text.exists());
    }

    @Test
    public void aNewerBuildOfThisAppAsksForTheUpdate() throws Exception {
        // An entry for this app's own package at build 2, which the test expects to be newer than
        // the running build.
        app("云烟市场", "com.raltenia.ysc", "2.0", 2);
        MainActivity activity = start();
        // The update prompt is checked only after the version answer has been stored.
        waitFor(() -> activity.versionJson != null);
        waitFor(() -> shownDialogs().contains("发现新版本 v2.0"));
        // The prompt is expected to say that the update is mandatory.
        assertTrue(shownDialogs().contains("必须更新后才能继续使用"));
        // The negative button is expected to open a download link on the stub backend.
        press(dialogWith("发现新版本 v2.0"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(app.ui.ApiClient.base + "/api/download/"));
    }
}
