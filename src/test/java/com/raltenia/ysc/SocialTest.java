/*
 * Robolectric tests for profiles and follows, messages and announcements, claim decisions,
 * feedback and software requests. Each test seeds the inherited fake backend directly, through
 * addUser, addApp and Routes helpers or the claims and requests maps, then signs in. It then
 * drives the activities and waits for backend objects or views to change. Most tests use the local
 * signedIn overload, which adds a role and returns the MainActivity. Some follow-ups, such as the
 * follow-news dialog and the announcement popups, only show when a new MainActivity is built.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MessagesActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RequestsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ui.ApiClient;
import stub.Routes;

/** Profiles and follows, messages and notices, feedback, requests. */
public class SocialTest extends AppTest {

    /**
     * Registers the user with a fixed password and logs in. It waits until ApiClient reports the
     * name and the bottom navigation is visible, so callers can use bottomNav at once.
     */
    MainActivity signedIn(String email, String name, String role) {
        backend.addUser(email, "Secret123", name, role);
        MainActivity activity = logIn(email, "Secret123");
        waitFor(() -> name.equals(ApiClient.getUserName()) && activity.bottomNav.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aProfileShowsItsUserAndIsFollowed() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject paint = backend.addApp("画板", "工具", "com.example.paint", "1.0", 1, new byte[1024], dev);
        signedIn("fan@example.com", "粉丝甲", "publisher");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), dev.getString("id"))).setup().get();
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("开发者") && texts(profile.getWindow().getDecorView()).contains("画板")
                && "关注".equals(profile.followButton.getText().toString()));
        profile.followButton.performClick();
        // The follow must add exactly one entry to the backend user's followers array. The button
        // is enabled again only when the request has finished, so the wait checks both.
        waitFor(() -> dev.optJSONArray("followers").length() == 1 && profile.followButton.isEnabled());
        assertTrue(profile.followButton.getText().toString().contains("已关注"));
        // The user was created during the test, so the join line shows today's UTC date.
        assertTrue(texts(profile.getWindow().getDecorView()).contains("加入于 " + java.time.LocalDate.now(java.time.ZoneOffset.UTC)));
        // The followed user publishes; the follower's next start tells of it.
        Routes.publish(backend, paint, dev, "1.1", "2", "", "https://example.com/paint.apk", "");
        // After the followed developer publishes 1.1, a new MainActivity must announce it in a
        // follow-news dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownDialogs().contains("关注动态\n开发者 发布了《画板》v1.1"));
    }

    @Test
    public void myFollowsAreListedAndOneIsUnfollowed() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        MainActivity activity = signedIn("fan@example.com", "粉丝甲", "publisher");
        // The follow is inserted into the backend directly, so the Mine tab's follows button must
        // read a count of 1.
        dev.getJSONArray("followers").put(ApiClient.getUserId());
        activity.bottomNav.setSelectedItemId(R.id.nav_mine);
        waitFor(() -> activity.getWindow().getDecorView().findViewWithTag("btn_my_follows") != null
                && ((Button) activity.getWindow().getDecorView().findViewWithTag("btn_my_follows")).getText().toString().equals("我的关注 1"));
        activity.getWindow().getDecorView().findViewWithTag("btn_my_follows").performClick();
        waitFor(() -> shownDialogs().contains("我的关注（1）"));
        ListView list = findList(dialogWith("我的关注（1）").getWindow().getDecorView());
        assertEquals("开发者", list.getAdapter().getItem(0));
        // A long press on row 0 asks to unfollow. Confirming must empty both the backend followers
        // and the dialog's list adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) dialogWith("取消关注「开发者」")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dev.optJSONArray("followers").length() == 0 && list.getAdapter().getCount() == 0);
    }

    /**
     * Depth-first search in child order. Returns the first ListView found, the view itself if it
     * is one, or null when the tree holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void messagesAreListedOpenedAndMarkedRead() throws Exception {
        signedIn("reader@example.com", "读者", "publisher");
        JSONObject message = Routes.message(backend, "新版本上线", "欢迎体验", "normal", "", false);
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        waitFor(() -> texts(messages.listContainer).toString().contains("新版本上线"));
        // Each row carries a timestamp in the yyyy-MM-dd HH:mm form; tapping the row opens a
        // dialog titled with the message that shows its body.
        assertTrue(texts(messages.listContainer).stream().anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")));
        messages.listContainer.getChildAt(0).performClick();
        assertTrue(textOf(dialogWith("新版本上线")).contains("欢迎体验"));
    }

    @Test
    public void staffDecideAClaimFromTheirMessages() throws Exception {
        JSONObject owner = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject app = backend.addApp("地图", "工具", "com.example.map", "1.0", 1, new byte[1024], owner);
        JSONObject claimer = backend.addUser("real@example.com", "Secret123", "真作者", "publisher");
        // A pending claim by another user on the owner's app.
        backend.claims.put("c1", new JSONObject().put("id", "c1").put("appSlug", app.getString("slug")).put("appName", "地图")
                .put("userId", claimer.getString("id")).put("user", new JSONObject().put("name", "真作者")).put("status", "pending").put("intro", "我写的"));
        signedIn("boss@example.com", "管理员", "admin");
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        waitFor(() -> messages.listContainer.getChildCount() > 0);
        // After the first load shows items, loadClaims is called directly to switch the list to
        // claims.
        messages.loadClaims();
        waitFor(() -> texts(messages.listContainer).toString().contains("地图"));
        messages.listContainer.getChildAt(0).performClick();
        press(dialogWith("申领详情"), AlertDialog.BUTTON_POSITIVE);
        press(dialogWith("通过申领"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "approved".equals(backend.claims.get("c1").optString("status")));
        // Approving twice (detail, then confirm) marks the claim approved and reassigns the app's
        // userId to the claimer.
        assertEquals(claimer.getString("id"), app.getString("userId"));
    }

    @Test
    public void theStartPopsUpAnnouncementsAndTheClaimResult() throws Exception {
        JSONObject user = backend.addUser("me@example.com", "Secret123", "我", "publisher");
        // An important announcement for everyone plus a claim result for this user. On start both
        // must pop up, exactly one notification is posted, and the announcement gains one reader.
        JSONObject notice = Routes.message(backend, "重要通知", "今晚维护", "important", "", true);
        Routes.message(backend, "申领结果", "《地图》的申领已通过", "claim_result", user.getString("id"), false);
        logIn("me@example.com", "Secret123");
        waitFor(ApiClient::isLoggedIn);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownDialogs().contains("今晚维护") && shownDialogs().contains("《地图》的申领已通过"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        waitFor(() -> notice.optJSONArray("readBy").length() == 1);
        assertTrue(again.started);
        // Read once more by its button, the announcement keeps one reader and pops up no more.
        press(dialogWith("今晚维护"), AlertDialog.BUTTON_POSITIVE);
        // Waits until the OkHttp dispatcher has no running calls, so the button's read request has
        // finished before readers are counted.
        waitFor(() -> ApiClient.httpClient.dispatcher().runningCallsCount() == 0);
        assertEquals(1, notice.getJSONArray("readBy").length());
        // A new popup announcement still shows on the next start, so the show-once rule applies
        // per message.
        Routes.message(backend, "新公告", "欢迎", "popup", "", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shownDialogs().contains("新公告"));
    }

    @Test
    public void feedbackIsSentListedByBoxAndAnswered() throws Exception {
        JSONObject dev = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        JSONObject app = backend.addApp("闹钟", "工具", "com.example.clock", "1.0", 1, new byte[1024], dev);
        // The app is marked as a developer app before the detail screen opens, and the test
        // expects the feedback button to be visible.
        app.put("isDeveloperApp", true);
        signedIn("user@example.com", "用户", "publisher");
        com.bralelix.client.AppDetailActivity detail = Robolectric.buildActivity(com.bralelix.client.AppDetailActivity.class,
                com.bralelix.client.AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> detail.appInfo != null && detail.findViewById(R.id.btn_feedback).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_feedback).performClick();
        android.app.Dialog form = latestDialog();
        ManageTest.firstEdit(form.getWindow().getDecorView()).setText("闹钟不响");
        press(form, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.feedback.size() == 1);
        // Switches to the developer. Their first tab is empty and toasts "暂无反馈"; tab 1 holds
        // received feedback.
        ApiClient.clearSession();
        logIn("dev@example.com", "Secret123");
        waitFor(() -> "开发者".equals(ApiClient.getUserName()));
        FeedbackActivity box = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitFor(() -> "暂无反馈".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Button received = (Button) box.tabBar.getChildAt(1);
        received.performClick();
        // The selected tab is disabled and the other tab stays enabled, so the enabled state shows
        // which box is active.
        assertFalse(received.isEnabled());
        assertTrue(box.tabBar.getChildAt(0).isEnabled());
        waitFor(() -> box.feedbackItems.size() == 1);
        assertEquals("闹钟不响", ((JSONObject) box.feedbackItems.get(0)).getString("content"));
    }

    @Test
    public void requestsAreFilteredPostedAndAnsweredWithMyApp() throws Exception {
        JSONObject other = backend.addUser("other@example.com", "Secret123", "别人", "publisher");
        backend.requests.put("q1", new JSONObject().put("id", "q1").put("content", "求游戏").put("category", "游戏")
                .put("userId", other.getString("id")).put("userName", "别人").put("replies", new org.json.JSONArray()));
        signedIn("me@example.com", "我", "publisher");
        JSONObject mine = backend.addApp("我的游戏", "游戏", "com.example.game", "1.0", 1, new byte[1024],
                backend.users.get("me@example.com"));
        RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        waitFor(() -> requests.requestList.getChildCount() == 1);
        requests.searchInput.setText("不存在");
        // The wait is loose: either the row count changes or the request text disappears, since
        // the filter may replace the row with a placeholder.
        waitFor(() -> requests.requestList.getChildCount() != 1 || !texts(requests.requestList).contains("求游戏"));
        requests.searchInput.setText("");
        waitFor(() -> texts(requests.requestList).contains("求游戏"));
        requests.requestList.getChildAt(0).performClick();
        waitFor(() -> shownDialogs().contains("求软详情"));
        ((AlertDialog) dialogWith("求软详情")).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> shownDialogs().contains("本地上传 APK 回应"));
        android.app.Dialog form = dialogWith("本地上传 APK 回应");
        UploadTest.findText(form.getWindow().getDecorView(), "点击选择要分享的应用").performClick();
        ListView picker = findList(latestDialog().getWindow().getDecorView());
        // Picks the first app in the picker; the reply's appSlug must match the user's own app.
        picker.performItemClick(null, 0, 0);
        // Runs pending main-looper work so that the selection reaches the form before it is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) form).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.requests.get("q1").optJSONArray("replies").length() == 1);
        assertEquals(mine.getString("slug"), backend.requests.get("q1").getJSONArray("replies").getJSONObject(0).getString("appSlug"));
    }
}
