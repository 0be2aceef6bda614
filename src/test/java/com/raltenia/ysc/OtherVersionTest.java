/*
 * Robolectric tests of the com.raltenia.ysc.ui screens, run against the same stub backend and
 * AppTest helpers. Most tests create users and apps in the backend, sign in through LoginActivity,
 * and drive screens by button text and input hints. They check results three ways: toasts, the
 * texts a screen shows, and the backend's JSONObject records, which the screens change in place.
 * Some steps open com.bralelix.client screens to show that both clients see the same server data.
 * Started activities are not launched automatically: tests read them from the shadow's queue and
 * open them by hand.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.raltenia.ysc.api.Api;
import com.raltenia.ysc.ui.AnnouncementActivity;
import com.raltenia.ysc.ui.LoginActivity;
import com.raltenia.ysc.ui.MessagesActivity;
import com.raltenia.ysc.ui.PrivacyActivity;
import com.raltenia.ysc.ui.ProfileActivity;
import com.raltenia.ysc.ui.RateCommentActivity;
import com.raltenia.ysc.ui.UserCardActivity;
import com.raltenia.ysc.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Routes;

/** The other version's screens (com.raltenia.ysc.ui), each started by the host against the stub. */
public class OtherVersionTest extends AppTest {
    /**
     * Sets the target class on the caller's intent, so callers can pass a bare Intent and reuse
     * it. setup() takes the activity through create, start and resume before returning.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Pre-order search returning the first EditText whose hint equals hint exactly. A null hint
     * becomes the string "null" through String.valueOf, so it never matches a real label.
     */
    static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Waits rather than reads once because toasts may follow a server reply. Only the latest toast
     * is compared, so a leftover toast with the same text satisfies the wait at once.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Throws NullPointerException when no button with that text exists under the window.
     */
    static void tap(Activity a, String button) {
        findButton(root(a), button).performClick();
    }

    /** Signs in through this version's LoginActivity. */
    static LoginActivity ysLogIn(String account, String password) {
        // Returns without waiting. Callers wait on isFinishing for success, or on a toast for
        // failure.
        LoginActivity login = open(LoginActivity.class, new Intent());
        field(root(login), "邮箱").setText(account);
        field(root(login), "密码").setText(password);
        tap(login, "登录");
        return login;
    }

    /**
     * Every user made here has the password Secret123 and the publisher role. The login screen
     * finishing counts as a successful sign-in.
     */
    JSONObject ysUser(String email, String name) {
        JSONObject user = backend.addUser(email, "Secret123", name, "publisher");
        waitFor(ysLogIn(email, "Secret123")::isFinishing);
        return user;
    }

    @Test
    public void loginKeepsTheSessionForTheNextCall() {
        backend.addUser("ys@example.com", "Secret123", "云友", "admin");
        LoginActivity wrong = ysLogIn("ys@example.com", "wrong");
        // A wrong password leaves the login screen open with an error toast.
        toast("账号或密码错误");
        assertFalse(wrong.isFinishing());
        waitFor(ysLogIn("ys@example.com", "Secret123")::isFinishing);
        // A successful login stores account, nickname and role as preferences, read back through
        // Api.getPref.
        assertEquals("ys@example.com", Api.getPref(RuntimeEnvironment.getApplication(), "account"));
        assertEquals("云友", Api.getPref(RuntimeEnvironment.getApplication(), "nickname"));
        assertEquals("admin", Api.getPref(RuntimeEnvironment.getApplication(), "role"));
        MessagesActivity messages = open(MessagesActivity.class, new Intent());
        // Reaching the empty state, not an error, shows the next request carried the stored
        // session.
        waitFor(() -> texts(root(messages)).contains("暂无留言"));
    }

    @Test
    public void profileSavesAFriendIdAndANickname() throws Exception {
        JSONObject user = ysUser("ys@example.com", "云友");
        ProfileActivity profile = open(ProfileActivity.class, new Intent());
        EditText id = field(root(profile), "好友ID");
        EditText nick = field(root(profile), "昵称");
        tap(profile, "保存");
        // Saving with both fields empty only reports that there is nothing to save.
        assertEquals("没有需要保存的内容", ShadowToast.getTextOfLatestToast());
        id.setText("12");
        tap(profile, "保存");
        // "12" has two digits, which is below the 3-10 digit rule.
        assertEquals("好友ID需为3-10位数字", ShadowToast.getTextOfLatestToast());
        id.setText("12345");
        tap(profile, "保存");
        toast("好友ID已保存");
        // Five digits passes, and the value lands on the backend user record.
        assertEquals("12345", user.getString("friend_id"));
        // The ID field is cleared so the following saves concern only the nickname.
        id.setText("");
        nick.setText("小[满]");
        tap(profile, "保存");
        // Square brackets are rejected in a nickname.
        assertEquals("昵称需10字以内且不含[]", ShadowToast.getTextOfLatestToast());
        nick.setText("小满");
        tap(profile, "保存");
        toast("昵称已保存");
        assertEquals("小满", Api.getPref(profile, "nickname"));
        // The nickname change also appears in com.bralelix.client's profile for the same user id.
        com.bralelix.client.ProfileActivity shown = Robolectric.buildActivity(com.bralelix.client.ProfileActivity.class,
                com.bralelix.client.ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), user.getString("id"))).setup().get();
        waitFor(() -> texts(root(shown)).contains("小满"));
    }

    @Test
    public void myMessagesShowWhoWroteWhatAndWhen() throws Exception {
        backend.addUser("a@example.com", "Secret123", "阿甲", "publisher");
        backend.addUser("b@example.com", "Secret123", "阿乙", "publisher");
        backend.letters.add(new JSONObject().put("from", "a@example.com").put("to", "ys@example.com").put("content", "你好").put("created_at", "2026-12-01T08:00:00Z"));
        backend.letters.add(new JSONObject().put("from", "b@example.com").put("to", "ys@example.com").put("content", "在吗").put("created_at", "2026-12-02T08:00:00Z"));
        backend.letters.add(new JSONObject().put("from", "a@example.com").put("to", "b@example.com").put("content", "别人的").put("created_at", "2026-12-03T08:00:00Z"));
        ysUser("ys@example.com", "云友");
        MessagesActivity messages = open(MessagesActivity.class, new Intent());
        waitFor(() -> texts(root(messages)).contains("在吗"));
        String shown = String.join("|", texts(root(messages)));
        // Expects each letter in turn as sender "name (email)", then content, then timestamp, in
        // this order.
        assertTrue(shown, shown.contains("阿甲 (a@example.com)|你好|2026-12-01T08:00:00Z|阿乙 (b@example.com)|在吗|2026-12-02T08:00:00Z"));
        assertFalse(shown.contains("别人的"));
    }

    @Test
    public void announcementsExpandAndCollapseOnATap() throws Exception {
        Routes.message(backend, "维护通知", "今晚维护\n请提前下载", "normal", "", false);
        Routes.message(backend, "新版上线", "欢迎体验", "popup", "", true);
        // This message has a non-empty fourth argument, unlike the two above, and must not appear
        // on the page.
        Routes.message(backend, "私信", "只给一个人", "normal", "u1", false);
        AnnouncementActivity page = open(AnnouncementActivity.class, new Intent());
        waitFor(() -> texts(root(page)).contains("新版上线 [弹窗]"));
        // Exactly two titles are listed, in creation order, with a popup message marked [弹窗],
        // followed by 公告.
        assertEquals(java.util.List.of("维护通知", "新版上线 [弹窗]", "公告"), texts(root(page)));
        // The card is the title's parent, and it is what takes the tap.
        View card = (View) findText(root(page), "维护通知").getParent();
        card.performClick();
        assertTrue(texts(card).containsAll(java.util.List.of("今晚维护", "请提前下载")));
        // Expanded, the card shows the title, the two content lines split at the newline, and one
        // more text: four in all.
        assertEquals(4, texts(card).size());
        card.performClick();
        assertEquals(java.util.List.of("维护通知"), texts(card));
    }

    /**
     * Pre-order search for a TextView whose whole text equals text; returns null if none matches.
     */
    static android.widget.TextView findText(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) return (android.widget.TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aRatingAndCommentCountInTheProgramsReviewsAndADraftIsKept() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject app = backend.addApp("音乐", "工具", "com.example.music", "1.0", 1, new byte[]{1}, dev);
        ysUser("ys@example.com", "云友");
        // The id goes in as an int extra. The same intent is reused for all three openings below.
        Intent intent = new Intent().putExtra("app_id", app.getInt("id"));
        RateCommentActivity rate = open(RateCommentActivity.class, intent);
        tap(rate, "发表");
        // Posting with no rating is refused before the comment is checked.
        assertEquals("请先选择评分", ShadowToast.getTextOfLatestToast());
        tap(rate, "4星");
        tap(rate, "发表");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        field(root(rate), "写下你的使用体验…").setText("很好听");
        tap(rate, "发表");
        toast("发表成功");
        assertTrue(rate.isFinishing());
        com.bralelix.client.AppDetailActivity detail = Robolectric.buildActivity(com.bralelix.client.AppDetailActivity.class,
                com.bralelix.client.AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.review_list)).contains("很好听"));
        // The review and a count of one appear on com.bralelix.client's detail page for the same
        // app.
        assertEquals("(1人)", ((android.widget.TextView) detail.findViewById(R.id.tv_rating_count)).getText().toString());

        RateCommentActivity again = open(RateCommentActivity.class, intent);
        field(root(again), "写下你的使用体验…").setText("草稿内容");
        again.onBackPressed();
        // Going back with unsaved text asks whether to keep a draft; the positive button keeps it.
        press(dialogWith("保存草稿"), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        RateCommentActivity third = open(RateCommentActivity.class, intent);
        // A fresh screen for the same app restores the kept draft into the comment field.
        assertEquals("草稿内容", field(root(third), "写下你的使用体验…").getText().toString());
    }

    @Test
    public void theDownloadPageLoadsItsAddressAndHandsItToABrowser() {
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/app.apk"));
        // The URL from the extra is loaded into the page's WebView.
        assertEquals("https://example.com/app.apk", shadowOf(findWeb(root(page))).getLastLoadedUrl());
        tap(page, "使用浏览器打开");
        // The browser button fires an ACTION_VIEW intent carrying the same URL.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app.apk", view.getDataString());
        // Without a url extra, the screen finishes at once.
        assertTrue(open(WebViewActivity.class, new Intent()).isFinishing());
    }

    /**
     * Pre-order search returning the first WebView, or null.
     */
    static WebView findWeb(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWeb(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void privacyShowsItsTwoCards() {
        PrivacyActivity page = open(PrivacyActivity.class, new Intent());
        assertTrue(texts(root(page)).containsAll(java.util.List.of("权限说明", "数据说明")));
    }

    // ---------- 我的, publishing, my apps, profile cards, chat, favourites, recommendation slots ----------

    static String started(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next start. Returns null when nothing was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mineShowsTheAccountOpensEachScreenAndLogsOut() throws Exception {
        com.raltenia.ysc.ui.MineActivity out = open(com.raltenia.ysc.ui.MineActivity.class, new Intent());
        // Signed out, the account request fails, and the page shows 未登录 twice with no admin entry.
        waitFor(() -> texts(root(out)).contains("获取失败"));
        assertEquals(2, java.util.Collections.frequency(texts(root(out)), "未登录"));
        assertFalse(texts(root(out)).contains("管理员面板"));
        backend.addUser("ys@example.com", "Secret123", "云友", "admin");
        waitFor(ysLogIn("ys@example.com", "Secret123")::isFinishing);
        org.robolectric.android.controller.ActivityController<com.raltenia.ysc.ui.MineActivity> mine =
                Robolectric.buildActivity(com.raltenia.ysc.ui.MineActivity.class).setup();
        waitFor(() -> texts(root(mine.get())).containsAll(java.util.List.of("云友", "ys@example.com", "未设置")));
        // Each pair is a button label and the expected class-name suffix. MessagesActivity and
        // SettingsActivity carry a package part because both clients have classes with those
        // names.
        String[][] buttons = {{"发布应用", "PublishActivity"}, {"我的应用", "MyAppsActivity"}, {"我的收藏", "FavoritesActivity"},
                {"我的留言", "ysc.ui.MessagesActivity"}, {"设置", "com.bralelix.client.SettingsActivity"}, {"管理员面板", "AdminActivity"}};
        for (String[] b : buttons) {
            tap(mine.get(), b[0]);
            // Each tap must start exactly one activity, which started consumes before the next
            // tap.
            assertTrue(b[0], started(mine.get()).endsWith(b[1]));
        }
        ((View) findText(root(mine.get()), "云友").getParent()).performClick();
        // Tapping the name row, the parent of the 云友 text, opens the profile screen.
        assertTrue(started(mine.get()).endsWith("ysc.ui.ProfileActivity"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent());
        field(root(profile), "昵称").setText("小满");
        tap(profile, "保存");
        toast("昵称已保存");
        // Pausing and resuming makes the page reload, so it picks up the nickname just saved
        // elsewhere.
        mine.pause().resume();
        waitFor(() -> texts(root(mine.get())).contains("小满"));
        tap(mine.get(), "退出登录");
        assertTrue(mine.get().isFinishing());
        assertFalse(Api.loggedIn(mine.get()));
        // Logging out finishes the page, ends the session and clears the stored account to an
        // empty string.
        assertEquals("", Api.getPref(mine.get(), "account"));
    }

    /**
     * Returns only after the form's private friendId field is non-empty, read by reflection. A
     * missing field turns into IllegalStateException.
     */
    static com.raltenia.ysc.ui.PublishActivity publishForm() {
        com.raltenia.ysc.ui.PublishActivity form = open(com.raltenia.ysc.ui.PublishActivity.class, new Intent());
        // The friend-ID check answers before a person could fill the form in.
        waitFor(() -> {
            try {
                java.lang.reflect.Field f = form.getClass().getDeclaredField("friendId");
                f.setAccessible(true);
                return !((String) f.get(form)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return form;
    }

    /**
     * Reads the whole response body; used to compare a stored filePath's content with the file
     * that was published.
     */
    static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void publishingChecksTheSessionAndFriendIdThenPublishesByLinkOrUpload() throws Exception {
        com.raltenia.ysc.ui.PublishActivity out = open(com.raltenia.ysc.ui.PublishActivity.class, new Intent());
        // Signed out, the form toasts, sends the user to LoginActivity and finishes itself.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(started(out).endsWith("ysc.ui.LoginActivity") && out.isFinishing());
        JSONObject user = ysUser("ys@example.com", "云友");
        com.raltenia.ysc.ui.PublishActivity noId = open(com.raltenia.ysc.ui.PublishActivity.class, new Intent());
        toast("请先设置好友ID（发布必需）");
        assertTrue(started(noId).endsWith("ysc.ui.ProfileActivity") && noId.isFinishing());
        // Sets the ID directly on the backend record, so the next form passes the friend-ID check.
        user.put("friend_id", "12345");

        com.raltenia.ysc.ui.PublishActivity form = publishForm();
        tap(form, "发布");
        assertEquals("应用名称不能为空", ShadowToast.getTextOfLatestToast());
        // The 全局唯一 hint belongs to the app-name field; the later check on name 云相册 confirms this.
        field(root(form), "全局唯一").setText("云笔记");
        field(root(form), "如 1.0.0").setText("2.1");
        findText(root(form), "游戏").performClick();
        findText(root(form), "测试版（beta）").performClick();
        tap(form, "发布");
        // With a name set, link mode is next blocked by the empty download link.
        assertEquals("下载链接不能为空", ShadowToast.getTextOfLatestToast());
        field(root(form), "https:// ...").setText("https://example.com/note.apk");
        tap(form, "发布");
        toast("发布成功");
        // This is the only app so far, so the first value is the one just published.
        JSONObject app = backend.apps.values().iterator().next();
        assertEquals("游戏", app.getString("category"));
        JSONObject version = app.getJSONArray("versions").getJSONObject(0);
        // The chosen version, the beta channel and the link are stored as-is on the first version.
        assertEquals("2.1|beta|https://example.com/note.apk", version.getString("version") + "|" + version.getString("channel") + "|" + version.getString("filePath"));
        com.bralelix.client.CategoryAppsActivity games = Robolectric.buildActivity(com.bralelix.client.CategoryAppsActivity.class,
                new Intent().putExtra("category", "游戏")).setup().get();
        // The new app shows in com.bralelix.client's 游戏 category list as its single item.
        waitFor(() -> games.adapter.getItemCount() == 1 && "云笔记".equals(((app.ui.AppInfo) games.adapter.items.get(0)).name));

        com.raltenia.ysc.ui.PublishActivity upload = publishForm();
        field(root(upload), "全局唯一").setText("云相册");
        findText(root(upload), "上传 APK 文件（OSS 直传）").performClick();
        tap(upload, "发布");
        assertEquals("请先选择 APK 文件或提取应用", ShadowToast.getTextOfLatestToast());
        tap(upload, "选择 APK 文件");
        java.io.File picked = UploadTest.apk("album.apk", 5000);
        // Answers the file-picker request the tap started with a file URI, as a chooser would.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        tap(upload, "发布");
        toast("发布成功");
        // Keys are numeric strings. The newest app is taken as the one with the highest parsed id;
        // for example, with keys "1" and "2" it is "2".
        JSONObject album = backend.apps.get(String.valueOf(backend.apps.keySet().stream().mapToInt(Integer::parseInt).max().getAsInt()));
        assertEquals("云相册", album.getString("name"));
        // The upload's stored filePath must serve back the picked file byte for byte.
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(picked.toPath()),
                fetch(album.getJSONArray("versions").getJSONObject(0).getString("filePath")));

        java.io.File installed = UploadTest.apk("clock.apk", 3000);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.clock";
        info.versionName = "3.2";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = installed.getPath();
        info.applicationInfo.nonLocalizedLabel = "时钟";
        // Registers a fake installed package whose sourceDir is the test APK, so extraction reads
        // that file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        com.raltenia.ysc.ui.PublishActivity extract = publishForm();
        tap(extract, "从已安装应用提取");
        Intent pick = shadowOf(extract).getNextStartedActivityForResult().intent;
        assertTrue(pick.getComponent().getClassName().endsWith("AppPickerActivity"));
        org.robolectric.android.controller.ActivityController<com.raltenia.ysc.ui.AppPickerActivity> picker =
                Robolectric.buildActivity(com.raltenia.ysc.ui.AppPickerActivity.class, pick).setup();
        ((View) findText(root(picker.get()), "时钟").getParent()).performClick();
        assertTrue(picker.get().isFinishing());
        shadowOf(extract).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已提取: 时钟"));
        // Extraction fills the version field from the package's versionName.
        assertEquals("3.2", field(root(extract), "如 1.0.0").getText().toString());
        tap(extract, "发布");
        toast("发布成功");
        JSONObject clock = null;
        // Three apps now exist, so the extracted one is found by name.
        for (JSONObject a : backend.apps.values()) if (a.getString("name").equals("时钟")) clock = a;
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(installed.toPath()),
                fetch(clock.getJSONArray("versions").getJSONObject(0).getString("filePath")));
    }

    @Test
    public void myAppsAreEditedUpdatedAndDeleted() throws Exception {
        JSONObject user = ysUser("ys@example.com", "云友");
        JSONObject app = backend.addApp("记账", "工具", "com.example.book", "1.0", 1, new byte[]{1}, user);
        // Sets downloads directly on the record so the row's download count can be checked.
        app.put("downloads", 7);
        org.robolectric.android.controller.ActivityController<com.raltenia.ysc.ui.MyAppsActivity> mine =
                Robolectric.buildActivity(com.raltenia.ysc.ui.MyAppsActivity.class).setup();
        waitFor(() -> texts(root(mine.get())).contains("记账"));
        // The last-modified date must be today's UTC date, so this check uses the clock at run
        // time.
        assertTrue(String.join("|", texts(root(mine.get()))).contains("下载 7   最后修改: " + java.time.LocalDate.now(java.time.ZoneOffset.UTC)));

        tap(mine.get(), "编辑");
        Intent edit = shadowOf(mine.get()).getNextStartedActivity();
        // Edit and update both open EditAppActivity; the mode extra tells them apart, and here it
        // must be edit.
        assertEquals("edit", edit.getStringExtra("mode"));
        com.raltenia.ysc.ui.EditAppActivity editor = open(com.raltenia.ysc.ui.EditAppActivity.class, edit);
        waitFor(() -> field(root(editor), "全局唯一") != null);
        field(root(editor), "全局唯一").setText("记账本");
        tap(editor, "保存");
        toast("已保存");
        // Resuming reloads the list, which then shows the new name.
        mine.pause().resume();
        waitFor(() -> texts(root(mine.get())).contains("记账本"));

        tap(mine.get(), "发布更新");
        com.raltenia.ysc.ui.EditAppActivity update = open(com.raltenia.ysc.ui.EditAppActivity.class, shadowOf(mine.get()).getNextStartedActivity());
        waitFor(() -> field(root(update), "如 1.0.1") != null);
        field(root(update), "如 1.0.1").setText("1.1");
        field(root(update), "本次更新内容").setText("修复");
        field(root(update), "https:// ...").setText("https://example.com/book-1.1.apk");
        tap(update, "发布");
        toast("发布成功");
        // The new version comes first in the versions array, and the old one is kept.
        assertEquals("1.1", app.getJSONArray("versions").getJSONObject(0).getString("version"));
        assertEquals(2, app.getJSONArray("versions").length());

        tap(mine.get(), "删除");
        press(dialogWith("确认删除"), android.content.DialogInterface.BUTTON_POSITIVE);
        toast("已删除");
        // After the confirmed delete, the list shows its empty state and the backend has no apps.
        waitFor(() -> texts(root(mine.get())).contains("还没有发布应用"));
        assertTrue(backend.apps.isEmpty());
    }

    @Test
    public void aProfileCardShowsSharesFavouritesAndCommentsAndLeadsOn() throws Exception {
        // Without an account extra, the card finishes with a toast.
        assertTrue(open(UserCardActivity.class, new Intent()).isFinishing());
        assertEquals("缺少账号参数", ShadowToast.getTextOfLatestToast());
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject shared = backend.addApp("画板", "工具", "com.example.paint", "1.0", 1, new byte[]{1}, dev);
        JSONObject liked = backend.addApp("地图", "工具", "com.example.map", "1.0", 1, new byte[]{1}, backend.addUser("o@example.com", "Secret123", "别人", "publisher"));
        // The favourite is set directly on dev's record as a list of app id strings.
        dev.put("favorites", new org.json.JSONArray().put(liked.getString("id")));
        backend.comments.add(new JSONObject().put("app_id", liked.getString("id")).put("account", "dev@example.com").put("content", "好用").put("created_at", "2026-12-01T00:00:00Z"));
        ysUser("ys@example.com", "云友");
        UserCardActivity card = open(UserCardActivity.class, new Intent().putExtra("account", "dev@example.com"));
        waitFor(() -> texts(root(card)).contains("开发者"));
        String shown = String.join("|", texts(root(card)));
        // The three sections list shared apps, favourites, and commented apps with the comment
        // text.
        assertTrue(shown, shown.contains("TA 分享的|画板|") && shown.contains("TA 喜欢的|地图|") && shown.contains("TA 的评论|地图|好用"));
        ((View) findText(root(card), "好用").getParent()).performClick();
        Intent detail = shadowOf(card).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith("ysc.ui.AppDetailActivity"));
        // Tapping a comment opens that comment's app, passing its id as an int extra.
        assertEquals(liked.getInt("id"), detail.getIntExtra("app_id", 0));
        tap(card, "留言");
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertTrue(chat.getComponent().getClassName().endsWith("ChatActivity"));
        // The 留言 button opens a chat with this card's account as peer.
        assertEquals("dev@example.com", chat.getStringExtra("peer"));
    }

    @Test
    public void favouritesAreAddedFromTheDetailListedAndTakenOut() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject paint = backend.addApp("画板", "工具", "com.example.paint", "1.0", 1, new byte[]{1}, dev);
        JSONObject map = backend.addApp("地图", "工具", "com.example.map", "1.0", 1, new byte[]{1}, dev);
        ysUser("ys@example.com", "云友");
        com.raltenia.ysc.ui.FavoritesActivity none = open(com.raltenia.ysc.ui.FavoritesActivity.class, new Intent());
        // Starts from the empty state, so both favourites below come from the taps.
        waitFor(() -> texts(root(none)).contains("还没有收藏应用"));
        for (JSONObject app : new JSONObject[]{paint, map}) {
            com.raltenia.ysc.ui.AppDetailActivity detail = open(com.raltenia.ysc.ui.AppDetailActivity.class, new Intent().putExtra("app_id", app.getInt("id")));
            waitFor(() -> findButton(root(detail), "收藏") != null);
            tap(detail, "收藏");
            // Waiting for the button to switch to 取消收藏 confirms the server accepted each add.
            waitFor(() -> findButton(root(detail), "取消收藏") != null);
        }
        com.raltenia.ysc.ui.FavoritesActivity favourites = open(com.raltenia.ysc.ui.FavoritesActivity.class, new Intent());
        waitFor(() -> texts(root(favourites)).containsAll(java.util.List.of("画板", "地图")));
        UserCardActivity card = open(UserCardActivity.class, new Intent().putExtra("account", "ys@example.com"));
        // The user's own card lists the same favourites under TA 喜欢的.
        waitFor(() -> String.join("|", texts(root(card))).contains("TA 喜欢的|画板|"));

        com.raltenia.ysc.ui.AppDetailActivity detail = open(com.raltenia.ysc.ui.AppDetailActivity.class, new Intent().putExtra("app_id", paint.getInt("id")));
        waitFor(() -> findButton(root(detail), "取消收藏") != null);
        tap(detail, "取消收藏");
        waitFor(() -> findButton(root(detail), "收藏") != null);
        // A new favourites screen is opened, because the one above loaded before the removal.
        com.raltenia.ysc.ui.FavoritesActivity after = open(com.raltenia.ysc.ui.FavoritesActivity.class, new Intent());
        waitFor(() -> texts(root(after)).contains("地图"));
        assertFalse(texts(root(after)).contains("画板"));
        tap(detail, "评分与评论");
        assertEquals(paint.getInt("id"), shadowOf(detail).getNextStartedActivity().getIntExtra("app_id", 0));
        tap(detail, "下载");
        // The download button passes the first version's filePath as the url extra.
        assertEquals(paint.getJSONArray("versions").getJSONObject(0).getString("filePath"), shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void chatSendsInOrderToThePeersMessages() throws Exception {
        backend.addUser("peer@example.com", "Secret123", "对方", "publisher");
        ysUser("ys@example.com", "云友");
        com.raltenia.ysc.ui.ChatActivity chat = open(com.raltenia.ysc.ui.ChatActivity.class, new Intent().putExtra("peer", "peer@example.com"));
        waitFor(() -> texts(root(chat)).contains("还没有留言"));
        tap(chat, "发送");
        // Sending with an empty field is refused with a toast.
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        for (String text : new String[]{"第一条", "第二条"}) {
            field(root(chat), "写留言…").setText(text);
            tap(chat, "发送");
            // Each sent message appears prefixed by the sender's nickname before the next one is
            // typed, which keeps them in order.
            waitFor(() -> texts(root(chat)).contains("云友: " + text));
        }
        String shown = String.join("|", texts(root(chat)));
        assertTrue(shown, shown.indexOf("第一条") < shown.indexOf("第二条"));
        // Signing in as the peer switches the session, so the next page lists the peer's messages.
        waitFor(ysLogIn("peer@example.com", "Secret123")::isFinishing);
        MessagesActivity theirs = open(MessagesActivity.class, new Intent());
        waitFor(() -> texts(root(theirs)).containsAll(java.util.List.of("第一条", "第二条")));
    }

    /**
     * Picks the category, opens the app chooser from the field, taps the "#id name" entry once it
     * loads, then adds the slot. ShadowToast.reset clears 已添加 so the next call's toast wait cannot
     * pass on this one.
     */
    static void addSlot(Activity rec, String category, String app) {
        findText(root(rec), category).performClick();
        field(root(rec), "点击选择应用").performClick();
        waitFor(() -> findButton(latestDialog().getWindow().getDecorView(), app) != null);
        findButton(latestDialog().getWindow().getDecorView(), app).performClick();
        tap(rec, "添加推荐位");
        toast("已添加");
        ShadowToast.reset();
    }

    @Test
    public void adminSlotsShowInPracticalAndRankingAndAreRemoved() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject paint = backend.addApp("画板", "工具", "com.example.paint", "1.0", 1, new byte[]{1}, dev);
        JSONObject snake = backend.addApp("贪吃蛇", "游戏", "com.example.snake", "1.0", 1, new byte[]{1}, dev);
        backend.addUser("ys@example.com", "Secret123", "管理", "admin");
        waitFor(ysLogIn("ys@example.com", "Secret123")::isFinishing);
        com.raltenia.ysc.ui.AdminActivity panel = open(com.raltenia.ysc.ui.AdminActivity.class, new Intent());
        tap(panel, "分类推荐位");
        com.raltenia.ysc.ui.AdminRecActivity rec = open(com.raltenia.ysc.ui.AdminRecActivity.class, shadowOf(panel).getNextStartedActivity());
        waitFor(() -> texts(root(rec)).contains("暂无推荐位"));
        tap(rec, "添加推荐位");
        // Adding before a category and app are chosen is refused.
        assertEquals("请选择分类并填写应用ID", ShadowToast.getTextOfLatestToast());
        String paintRow = "#" + paint.getInt("id") + " 画板";
        String snakeRow = "#" + snake.getInt("id") + " 贪吃蛇";
        addSlot(rec, "工具", paintRow);
        addSlot(rec, "游戏", snakeRow);
        waitFor(() -> texts(root(rec)).containsAll(java.util.List.of(paintRow, snakeRow)));

        com.raltenia.ysc.ui.PracticalActivity practical = open(com.raltenia.ysc.ui.PracticalActivity.class, new Intent());
        waitFor(() -> texts(root(practical)).contains("工具（1/5）"));
        String shown = String.join("|", texts(root(practical)));
        // Each category header shows slots used out of five; a category without slots shows 暂无推荐.
        assertTrue(shown, shown.contains("工具（1/5）|画板|") && shown.contains("游戏（1/5）|贪吃蛇|") && shown.contains("社交（0/5）|暂无推荐"));
        com.raltenia.ysc.ui.RankActivity rank = open(com.raltenia.ysc.ui.RankActivity.class, new Intent());
        // The unfiltered ranking lists both apps with no downloads, and 贪吃蛇 is second.
        waitFor(() -> texts(root(rank)).contains("2. 贪吃蛇   下载 0"));
        findText(root(rank), "游戏").performClick();
        // Filtering to 游戏 leaves 贪吃蛇 alone at first place.
        waitFor(() -> texts(root(rank)).contains("1. 贪吃蛇   下载 0"));
        assertFalse(String.join("|", texts(root(rank))).contains("画板"));

        // The remove button is searched only within the snake row's parent, so the paint row's
        // button is not hit.
        findButton((View) findText(root(rec), snakeRow).getParent(), "移除推荐位").performClick();
        press(dialogWith("确定移除应用 " + snake.getInt("id") + " 的推荐位？"), android.content.DialogInterface.BUTTON_POSITIVE);
        toast("已移除");
        com.raltenia.ysc.ui.PracticalActivity practicalAfter = open(com.raltenia.ysc.ui.PracticalActivity.class, new Intent());
        waitFor(() -> texts(root(practicalAfter)).contains("游戏（0/5）"));
        com.raltenia.ysc.ui.RankActivity rankAfter = open(com.raltenia.ysc.ui.RankActivity.class, new Intent());
        // New screens are opened to reload. With the snake slot gone, 画板 ranks first alone.
        waitFor(() -> texts(root(rankAfter)).contains("1. 画板   下载 0"));
        assertFalse(String.join("|", texts(root(rankAfter))).contains("贪吃蛇"));
    }
}
