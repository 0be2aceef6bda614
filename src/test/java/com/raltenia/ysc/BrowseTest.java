/*
 * Drives the browsing screens against the stub backend. Each test seeds users and apps through the
 * backend, then waits on the main looper until the screen reflects them. Most tests enter as a
 * guest or log in through the shared helpers. They read view state straight from public fields of
 * activities and fragments, or run a layout pass so list rows exist and can be clicked. Screens
 * that get opened are checked through the intent the shadow activity recorded, and that intent is
 * often fed to a freshly built activity to follow the flow.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.CategoryAppsActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.RankActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.ReviewActivity;
import com.bralelix.client.SearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.ui.ApiClient;
import app.ui.AppInfo;
import app.ui.CategoryFragment;
import app.ui.HomeFragment;
import app.ui.MineFragment;
import stub.Routes;

/** Browsing: tabs, home, categories, search, ranking, app detail, reviews, changelog. */
public class BrowseTest extends AppTest {
    /**
     * Publisher that owns every app this class adds. It is created on the first app, so tests that
     * add no apps add no user either, and it is reused so all apps share one owner.
     */
    JSONObject owner;

    /**
     * Adds an app with a 3-byte file at version 1.0, build 10. The package name comes from the
     * name's hash, so different names normally get different packages.
     */
    JSONObject app(String name, String category) {
        if (owner == null) owner = backend.addUser("dev@example.com", "Secret123", "开发者", "publisher");
        return backend.addApp(name, category, "com.example." + name.hashCode(), "1.0", 10, new byte[]{1, 2, 3}, owner);
    }

    /**
     * Enters as a guest and returns only once the bottom navigation is visible, which the tests
     * treat as the main screen being ready.
     */
    static MainActivity guest() {
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.btn_guest) != null);
        activity.findViewById(R.id.btn_guest).performClick();
        waitFor(() -> activity.bottomNav.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The fragment now in the main container, used to tell which tab is showing.
     */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void bottomTabsSwitchAndFollowTheHidePreferences() {
        MainActivity activity = guest();
        activity.bottomNav.setSelectedItemId(R.id.nav_category);
        waitFor(() -> current(activity) instanceof CategoryFragment);
        activity.bottomNav.setSelectedItemId(R.id.nav_mine);
        waitFor(() -> current(activity) instanceof MineFragment);
        activity.bottomNav.setSelectedItemId(R.id.nav_requests);
        // The requests tab opens a separate activity rather than a fragment, so it is checked
        // through the recorded start.
        assertEquals(RequestsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The hide preference is written to the shared store, and a new activity is built so that
        // it reads the preference.
        activity.getSharedPreferences("defaults", Context.MODE_PRIVATE).edit().putBoolean("hide_category", true).apply();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is read only after the new activity's started flag is set.
        waitFor(() -> again.started);
        assertFalse(again.bottomNav.getMenu().findItem(R.id.nav_category).isVisible());
        assertTrue(again.bottomNav.getMenu().findItem(R.id.nav_requests).isVisible());
    }

    @Test
    public void homeMergesItsSectionsRefreshesAndOpensARow() throws Exception {
        // The app tagged top is expected to come first of the two rows.
        app("天气", "工具").put("tags", "top");
        app("计算器", "工具");
        MainActivity activity = guest();
        waitFor(() -> HomeFragment.instance != null && HomeFragment.instance.adapter.getItemCount() == 2);
        assertEquals("天气", ((AppInfo) HomeFragment.instance.adapter.items.get(0)).name);
        app("日历", "工具");
        // Marking the list as refreshing first lets the wait below prove that loadApps clears the
        // spinner once the third app arrives.
        HomeFragment.instance.refreshLayout.setRefreshing(true);
        HomeFragment.instance.loadApps();
        waitFor(() -> HomeFragment.instance.adapter.getItemCount() == 3 && !HomeFragment.instance.refreshLayout.isRefreshing());
        // RecyclerView rows exist only after a measure and layout pass; without it,
        // findViewHolderForAdapterPosition would return null.
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void theUnreadBadgeCountsASignedInUsersMessages() throws Exception {
        JSONObject user = backend.addUser("msg@example.com", "Secret123", "读者", "publisher");
        // Two unread messages of different kinds, yet the badge is expected to read 1, so only one
        // of them is counted.
        Routes.message(backend, "通知", "你好", "normal", user.getString("id"), false);
        Routes.message(backend, "欢迎", "欢迎加入", "welcome", user.getString("id"), false);
        MainActivity activity = logIn("msg@example.com", "Secret123");
        waitFor(() -> activity.findViewById(R.id.btn_messages) != null
                && "消息(1)".equals(((TextView) activity.findViewById(R.id.btn_messages)).getText().toString()));
    }

    @Test
    public void categoryTabListsTheBackendsCategoriesAndTheirApps() {
        app("贪吃蛇", "游戏");
        app("记事本", "工具");
        MainActivity activity = guest();
        activity.bottomNav.setSelectedItemId(R.id.nav_category);
        // Waiting for a category that no seeded app uses shows the list comes from the backend,
        // not from the apps.
        waitFor(() -> current(activity) instanceof CategoryFragment && ((CategoryFragment) current(activity)).categories.contains("社交"));
        layout(activity);
        RecyclerView list = current(activity).requireView().findViewById(R.id.recycler);
        // Position 1 is expected to be the games category, which the started intent carries as its
        // category extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("游戏", intent.getStringExtra("category"));
        // The recorded intent starts the category screen, which should list only the one game.
        CategoryAppsActivity apps = Robolectric.buildActivity(CategoryAppsActivity.class, intent).setup().get();
        waitFor(() -> apps.adapter.getItemCount() == 1);
        assertEquals("贪吃蛇", ((AppInfo) apps.adapter.items.get(0)).name);
    }

    @Test
    public void searchFindsUsersAndAppsKeepsHistoryAndSaysWhenNothingMatches() {
        app("开发助手", "工具");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.searchInput.setText("开发");
        search.findViewById(R.id.btn_do_search).performClick();
        // The owner added with the app is named 开发者, so 开发 matches one user and one app. The user
        // row comes first.
        waitFor(() -> search.resultList.getAdapter() != null && search.resultList.getAdapter().getCount() == 2);
        assertEquals("[用户] 开发者", search.resultList.getAdapter().getItem(0));
        search.searchInput.setText("不存在的东西");
        search.findViewById(R.id.btn_do_search).performClick();
        // A search with no hit shows a single placeholder row instead of an empty list.
        waitFor(() -> search.resultList.getAdapter().getCount() == 1 && "无匹配结果".equals(search.resultList.getAdapter().getItem(0)));
        // Both searches are kept in the history, one child each.
        assertEquals(2, search.historyList.getChildCount());
    }

    @Test
    public void rankingListsAppsByDownloadsAndPublishers() throws Exception {
        app("冷门", "工具");
        // Only the second app gets downloads (50), so it ranks first.
        app("热门", "游戏").put("downloads", 50);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        ListView list = rank.findViewById(R.id.list_rank);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("1. 热门"));
        // A null view and id 0 still reach the list's item listener for position 0.
        list.performItemClick(null, 0, 0);
        assertEquals(AppDetailActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
        // The publisher tab shows one row, for the single owner of both apps.
        rank.findViewById(R.id.tab_pub).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0).toString().contains("开发者"));
    }

    @Test
    public void detailShowsTheAppItsVersionsRatingAndOwner() throws Exception {
        JSONObject app = app("相机", "工具");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        // Waits for both the app data and the rating count before any assertion reads them.
        waitFor(() -> detail.appInfo != null && ((TextView) detail.findViewById(R.id.tv_rating_count)).getText().toString().equals("(0人)"));
        assertEquals("相机", detail.getTitle().toString());
        assertEquals(1, detail.appInfo.items.size());
        assertEquals("1.0", detail.appInfo.items.get(0).version);
        // The field named cookie is expected to hold the owner's id.
        assertEquals(owner.getString("id"), detail.appInfo.cookie);
        // The follower count is checked with a wait of its own.
        waitFor(() -> ((TextView) detail.findViewById(R.id.btn_owner)).getText().toString().contains("0 粉丝"));
    }

    @Test
    public void aReviewIsPostedAndShownOnTheDetailPage() throws Exception {
        JSONObject app = app("音乐", "工具");
        backend.addUser("fan@example.com", "Secret123", "乐迷", "publisher");
        logIn("fan@example.com", "Secret123");
        // A non-empty user id means the login answer arrived, so the review is posted as this
        // user.
        waitFor(() -> !ApiClient.getUserId().isEmpty());
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class,
                new Intent().putExtra("slug", app.getString("slug"))).setup().get();
        // The answer about an earlier rating sets the stars, or asks for a comment.
        waitFor(() -> ((TextView) review.findViewById(R.id.et_comment)).getHint() != null
                && "写下你的使用体验（必填）".equals(((TextView) review.findViewById(R.id.et_comment)).getHint().toString()));
        // Submitting without a star is refused with a toast.
        review.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择评分", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.star_4).performClick();
        ((TextView) review.findViewById(R.id.et_comment)).setText("好用");
        review.findViewById(R.id.btn_submit).performClick();
        // The review screen is expected to finish once the post succeeds.
        waitFor(review::isFinishing);
        // A fresh detail screen loads the reviews again, now with one rating.
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.review_list)).contains("好用"));
        assertEquals("(1人)", ((TextView) detail.findViewById(R.id.tv_rating_count)).getText().toString());
    }

    @Test
    public void changelogShowsTheVersionsLogAndItsHistory() throws Exception {
        JSONObject app = app("笔记", "工具");
        // Setting the changelog on the backend's stored version lets the history request return
        // it. The screen itself shows the log passed as an extra.
        app.getJSONArray("versions").getJSONObject(0).put("changelog", "修复崩溃");
        ChangelogActivity log = Robolectric.buildActivity(ChangelogActivity.class, new Intent()
                .putExtra("slug", app.getString("slug")).putExtra("version", "1.0").putExtra("log", "修复崩溃")).setup().get();
        // No wait is needed here, because the log from the extra is expected to be shown during
        // setup.
        assertTrue(texts(log.contentLayout).contains("• 修复崩溃"));
        // The history button is found by its text and hides once clicked.
        View history = findButton(log.getWindow().getDecorView(), "历史日志");
        history.performClick();
        assertEquals(View.GONE, history.getVisibility());
        // The history heading and its version line appear after the backend answers.
        waitFor(() -> texts(log.contentLayout).contains("历史日志") && texts(log.contentLayout).contains("版本 1.0：修复崩溃"));
    }
}
