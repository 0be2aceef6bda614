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
import com.raltenia.ysc.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Routes;

/** The other version's screens (com.raltenia.ysc.ui), each started by the host against the stub. */
public class OtherVersionTest extends AppTest {
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void tap(Activity a, String button) {
        findButton(root(a), button).performClick();
    }

    /** Signs in through this version's LoginActivity. */
    static LoginActivity ysLogIn(String account, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        field(root(login), "邮箱").setText(account);
        field(root(login), "密码").setText(password);
        tap(login, "登录");
        return login;
    }

    JSONObject ysUser(String email, String name) {
        JSONObject user = backend.addUser(email, "Secret123", name, "publisher");
        waitFor(ysLogIn(email, "Secret123")::isFinishing);
        return user;
    }

    @Test
    public void loginKeepsTheSessionForTheNextCall() {
        backend.addUser("ys@example.com", "Secret123", "云友", "admin");
        LoginActivity wrong = ysLogIn("ys@example.com", "wrong");
        toast("账号或密码错误");
        assertFalse(wrong.isFinishing());
        waitFor(ysLogIn("ys@example.com", "Secret123")::isFinishing);
        assertEquals("ys@example.com", Api.getPref(RuntimeEnvironment.getApplication(), "account"));
        assertEquals("云友", Api.getPref(RuntimeEnvironment.getApplication(), "nickname"));
        assertEquals("admin", Api.getPref(RuntimeEnvironment.getApplication(), "role"));
        MessagesActivity messages = open(MessagesActivity.class, new Intent());
        waitFor(() -> texts(root(messages)).contains("暂无留言"));
    }

    @Test
    public void profileSavesAFriendIdAndANickname() throws Exception {
        JSONObject user = ysUser("ys@example.com", "云友");
        ProfileActivity profile = open(ProfileActivity.class, new Intent());
        EditText id = field(root(profile), "好友ID");
        EditText nick = field(root(profile), "昵称");
        tap(profile, "保存");
        assertEquals("没有需要保存的内容", ShadowToast.getTextOfLatestToast());
        id.setText("12");
        tap(profile, "保存");
        assertEquals("好友ID需为3-10位数字", ShadowToast.getTextOfLatestToast());
        id.setText("12345");
        tap(profile, "保存");
        toast("好友ID已保存");
        assertEquals("12345", user.getString("friend_id"));
        id.setText("");
        nick.setText("小[满]");
        tap(profile, "保存");
        assertEquals("昵称需10字以内且不含[]", ShadowToast.getTextOfLatestToast());
        nick.setText("小满");
        tap(profile, "保存");
        toast("昵称已保存");
        assertEquals("小满", Api.getPref(profile, "nickname"));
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
        assertTrue(shown, shown.contains("阿甲 (a@example.com)|你好|2026-12-01T08:00:00Z|阿乙 (b@example.com)|在吗|2026-12-02T08:00:00Z"));
        assertFalse(shown.contains("别人的"));
    }

    @Test
    public void announcementsExpandAndCollapseOnATap() throws Exception {
        Routes.message(backend, "维护通知", "今晚维护\n请提前下载", "normal", "", false);
        Routes.message(backend, "新版上线", "欢迎体验", "popup", "", true);
        Routes.message(backend, "私信", "只给一个人", "normal", "u1", false);
        AnnouncementActivity page = open(AnnouncementActivity.class, new Intent());
        waitFor(() -> texts(root(page)).contains("新版上线 [弹窗]"));
        assertEquals(java.util.List.of("维护通知", "新版上线 [弹窗]", "公告"), texts(root(page)));
        View card = (View) findText(root(page), "维护通知").getParent();
        card.performClick();
        assertTrue(texts(card).containsAll(java.util.List.of("今晚维护", "请提前下载")));
        assertEquals(4, texts(card).size());
        card.performClick();
        assertEquals(java.util.List.of("维护通知"), texts(card));
    }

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
        Intent intent = new Intent().putExtra("app_id", app.getInt("id"));
        RateCommentActivity rate = open(RateCommentActivity.class, intent);
        tap(rate, "发表");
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
        assertEquals("(1人)", ((android.widget.TextView) detail.findViewById(R.id.tv_rating_count)).getText().toString());

        RateCommentActivity again = open(RateCommentActivity.class, intent);
        field(root(again), "写下你的使用体验…").setText("草稿内容");
        again.onBackPressed();
        press(dialogWith("保存草稿"), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        RateCommentActivity third = open(RateCommentActivity.class, intent);
        assertEquals("草稿内容", field(root(third), "写下你的使用体验…").getText().toString());
    }

    @Test
    public void theDownloadPageLoadsItsAddressAndHandsItToABrowser() {
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/app.apk"));
        assertEquals("https://example.com/app.apk", shadowOf(findWeb(root(page))).getLastLoadedUrl());
        tap(page, "使用浏览器打开");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app.apk", view.getDataString());
        assertTrue(open(WebViewActivity.class, new Intent()).isFinishing());
    }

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
}
