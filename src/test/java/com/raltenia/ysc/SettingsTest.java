/*
 * Robolectric tests for the settings, cache, default-behaviour, About, donation, browser, guide
 * and crash-report screens. Each test builds an activity and clicks views found by text or id. It
 * then checks the next started intent, the latest toast, the shown dialogs, shared preferences,
 * cache files or the fake backend's collections. State carries between steps through the inherited
 * backend, static ApiClient fields such as the guest flag, and the app's preference and cache
 * files. The cache and crash-log tests imitate a restart by running App.onCreate or start() again.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AccountActivity;
import com.bralelix.client.App;
import com.bralelix.client.BrowserActivity;
import com.bralelix.client.CacheSettingsActivity;
import com.bralelix.client.DefaultBehaviorActivity;
import com.bralelix.client.DonationListActivity;
import com.bralelix.client.DownloadDirActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.SettingsActivity;
import com.bralelix.client.UploadAppActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, cache, default behaviour, About, donations, the browser, the guide and the crash report. */
public class SettingsTest extends AppTest {

    /**
     * The Robolectric application; the cache test casts it to App so it can run onCreate again as
     * a restart.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one. The About
     * test therefore reads it once after every click, which keeps each intent paired with the
     * button that started it.
     */
    static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        // Signs in with the "user" role; the last assertion checks that this role gets no admin
        // quick-handling button on the settings screen.
        signedIn("user@example.com", "user");
        SettingsActivity settings = StaffTest.settings();
        StaffTest.open(settings, "账号", AccountActivity.class);
        StaffTest.open(settings, "缓存", CacheSettingsActivity.class);
        StaffTest.open(settings, "默认行为", DefaultBehaviorActivity.class);
        StaffTest.open(settings, "下载目录", DownloadDirActivity.class);
        findButton(settings.getWindow().getDecorView(), "使用帮助").performClick();
        // The help button opens a topic chooser; picking the My Apps topic must show a dialog that
        // contains the long-press hint.
        ManageTest.choose(dialogWith("使用帮助"), "我的应用帮助");
        assertTrue(textOf(latestDialog()).contains("长按已上传的应用可编辑或删除。"));
        assertEquals(null, findButton(settings.getWindow().getDecorView(), "管理员快速处理"));
    }

    @Test
    public void aGuestIsSentFromSettingsToLogIn() {
        // In guest mode the account entry is hidden. Pressing log-in must clear the static guest
        // flag and start MainActivity.
        app.ui.ApiClient.setGuestMode(app(), true);
        SettingsActivity settings = StaffTest.settings();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_account).getVisibility());
        settings.findViewById(R.id.btn_go_login).performClick();
        assertFalse(app.ui.ApiClient.guestMode);
        assertEquals(MainActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void theCacheIsShownClearedAndClearedOnStartUnlessSwitchedOff() throws Exception {
        // 2 * 1048576 bytes is 2 MiB, so the size label contains "2" and clearing reports "已清除
        // 2.0MB".
        File junk = new File(app().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[2 * 1048576]);
        CacheSettingsActivity cache = Robolectric.buildActivity(CacheSettingsActivity.class).setup().get();
        assertTrue(((TextView) cache.findViewById(R.id.tv_cache_size)).getText().toString().contains("2"));
        cache.findViewById(R.id.btn_clear_now).performClick();
        assertFalse(junk.exists());
        assertEquals("已清除 2.0MB", ShadowToast.getTextOfLatestToast());

        Switch onStart = cache.findViewById(R.id.sw_clear_on_start);
        // Clearing on start is on by default. Before each simulated restart, a fresh 16-byte file
        // is written so that its survival shows which branch ran.
        assertTrue(onStart.isChecked());
        Files.write(junk.toPath(), new byte[16]);
        ((App) app()).onCreate();
        assertFalse(junk.exists());
        // The switch change must be stored at once, because the next onCreate reads it and now
        // leaves the file in place.
        onStart.setChecked(false);
        Files.write(junk.toPath(), new byte[16]);
        ((App) app()).onCreate();
        assertTrue(junk.exists());
    }

    @Test
    public void defaultBehaviourIsStoredAndObeyed() {
        DefaultBehaviorActivity defaults = Robolectric.buildActivity(DefaultBehaviorActivity.class).setup().get();
        View root = defaults.getWindow().getDecorView();
        // The button label reflects the stored choice. Picking 安装 writes "install" under
        // open_default in the "defaults" preferences and relabels the button.
        findButton(root, "其他应用打开时：询问").performClick();
        ManageTest.choose(latestDialog(), "安装");
        assertEquals("install", app().getSharedPreferences("defaults", 0).getString("open_default", null));
        assertTrue(findButton(root, "其他应用打开时：安装") != null);

        ((android.widget.CheckBox) UploadTest.findText(root, "隐藏添加链接")).setChecked(true);
        ((android.widget.CheckBox) UploadTest.findText(root, "隐藏本地上传")).setChecked(true);
        // Two upload methods are already hidden, so checking the third is refused. The box is
        // reset to unchecked and a toast says one method must remain; UploadAppActivity then shows
        // only the installed-apps entry.
        android.widget.CheckBox last = (android.widget.CheckBox) UploadTest.findText(root, "隐藏从本地提取");
        last.setChecked(true);
        assertFalse(last.isChecked());
        assertEquals("至少保留一种上传方式", ShadowToast.getTextOfLatestToast());
        UploadAppActivity upload = Robolectric.buildActivity(UploadAppActivity.class).setup().get();
        assertEquals(View.GONE, findButton(upload.getWindow().getDecorView(), "链接上传").getVisibility());
        assertEquals(View.GONE, findButton(upload.getWindow().getDecorView(), "选择安装包").getVisibility());
        assertEquals(View.VISIBLE, findButton(upload.getWindow().getDecorView(), "已安装应用").getVisibility());

        ((android.widget.CheckBox) UploadTest.findText(root, "隐藏分类")).setChecked(true);
        // Hiding categories must hide nav_category in a new MainActivity. bottomNav can still be
        // null when the check first runs, so the wait tests for null before reading it.
        signedIn("user@example.com", "user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.bottomNav != null && !main.bottomNav.getMenu().findItem(R.id.nav_category).isVisible());
    }

    @Test
    public void aboutOpensItsLinksRotatesDonorsAndSavesTheQrCode() throws Exception {
        // Two donors are added so the rank button has something to rotate through. The test waits
        // for the text to change and accepts either donor first; 50.0 is shown as 50元 and 12.5 as
        // 12.5元.
        backend.donations.add(new JSONObject().put("id", "d1").put("name", "老王").put("amount", 50.0));
        backend.donations.add(new JSONObject().put("id", "d2").put("name", "小李").put("amount", 12.5));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> about.rankButton.getText().toString().startsWith("打赏榜："));
        String first = about.rankButton.getText().toString();
        waitFor(() -> !about.rankButton.getText().toString().equals(first));
        assertTrue(first.equals("打赏榜：老王  50元") || first.equals("打赏榜：小李  12.5元"));

        // The group link must be passed as the "url" extra. The API docs link opens
        // BrowserActivity, and the donor list opens DonationListActivity.
        findButton(about.getWindow().getDecorView(), "加入交流群").performClick();
        assertTrue(next(about).getStringExtra("url").startsWith("https://qun.qq.com/"));
        findButton(about.getWindow().getDecorView(), "开放 API 文档").performClick();
        assertEquals(BrowserActivity.class.getName(), next(about).getComponent().getClassName());
        findButton(about.getWindow().getDecorView(), "打赏者名单").performClick();
        assertEquals(DonationListActivity.class.getName(), next(about).getComponent().getClassName());

        // checkActivities(true) makes startActivity fail when no app handles the intent. Choosing
        // the first payment option therefore takes the not-installed path, and the test expects
        // both that toast and the toast saying the QR code was saved.
        shadowOf((android.app.Application) app()).checkActivities(true);
        findButton(about.getWindow().getDecorView(), "打赏支持").performClick();
        ManageTest.choose(dialogWith("选择打赏方式"), "支付宝");
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("支付宝收款码已保存到相册，请在支付宝扫一扫中选择"));
    }

    @Test
    public void theDonationListShowsRowsAndDeleteOnlyToAdmins() throws Exception {
        // With no donations the list shows its empty text. After one donation and an admin
        // sign-in, a delete button appears, and clicking it must empty backend.donations.
        DonationListActivity empty = Robolectric.buildActivity(DonationListActivity.class).setup().get();
        waitFor(() -> texts(empty.getWindow().getDecorView()).contains("暂无打赏，期待你的支持"));
        backend.donations.add(new JSONObject().put("id", "d1").put("name", "老王").put("amount", 50.0));
        signedIn("admin@example.com", "admin");
        DonationListActivity list = Robolectric.buildActivity(DonationListActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("老王  50元"));
        findButton(list.getWindow().getDecorView(), "删除").performClick();
        waitFor(() -> backend.donations.isEmpty());
    }

    @Test
    public void theBrowserLoadsGoesBackAndHandsDownloadsOn() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://example.com/a").putExtra("title", "示例")).setup().get();
        // The "url" extra is loaded straight into the WebView.
        assertEquals("https://example.com/a", shadowOf(browser.webView).getLastLoadedUrl());
        // While the WebView can go back, Back navigates it instead of finishing; once it cannot,
        // Back finishes the activity.
        shadowOf(browser.webView).setCanGoBack(true);
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        shadowOf(browser.webView).setCanGoBack(false);
        // The URL carries "?x=1", yet the toast names only tool.apk, so the file name is taken
        // from the path without the query.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(app.ui.ApiClient.base + "/files/tool.apk?x=1", "", "", "application/vnd.android.package-archive", 10);
        assertEquals("已加入下载队列：tool.apk", ShadowToast.getTextOfLatestToast());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theGuideTourTurnsPagesAndEachPageGuideShowsOnce() {
        signedIn("user@example.com", "user");
        // Accepting the guide offer opens an 11-page tour. Next and previous update the page label
        // inside the same dialog view.
        press(dialogWith("新手引导"), AlertDialog.BUTTON_POSITIVE);
        View tour = latestDialog().getWindow().getDecorView();
        assertTrue(texts(tour).contains("第 1 页，共 11 页"));
        findButton(tour, "下一个").performClick();
        assertTrue(texts(tour).contains("第 2 页，共 11 页"));
        findButton(tour, "上一个").performClick();
        assertTrue(texts(tour).contains("第 1 页，共 11 页"));

        // The first MyAppsActivity shows its page guide. The second one opens no new dialog, so
        // latestDialog is still the dismissed one and is not showing.
        Robolectric.buildActivity(MyAppsActivity.class).setup();
        assertTrue(textOf(latestDialog()).contains("我的应用帮助"));
        latestDialog().dismiss();
        Robolectric.buildActivity(MyAppsActivity.class).setup();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void aCrashLogIsOfferedOnceAtTheNextStart() throws Exception {
        File dir = com.google.android.material.timepicker.AppHelpers.downloadDir(app());
        File log = new File(dir, "云烟市场_崩溃日志_2026-12-16_080000.log");
        // A log file in the download directory is seen at the next start. Answering with the
        // negative button leaves an "_asked.flag" sibling with the same base name.
        Files.write(log.toPath(), "java.lang.IllegalStateException".getBytes());
        start();
        waitFor(() -> shownDialogs().contains("检测到崩溃日志"));
        press(dialogWith("检测到崩溃日志"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "云烟市场_崩溃日志_2026-12-16_080000_asked.flag").exists());
        // Counts the dialogs shown so far, so that only dialogs from the second start are checked.
        // Idling one second lets delayed startup work run first.
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs().subList(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size())) {
            assertFalse(textOf(d).contains("检测到崩溃日志"));
        }
    }
}
