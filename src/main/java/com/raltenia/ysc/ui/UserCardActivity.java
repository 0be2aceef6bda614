/*
 * Shows a user's profile card for the account passed in the launching intent. onCreate builds a
 * scrolling column with a header card, three empty sections and a floating message button, then
 * loadCard fetches the profile through Api.userCard. When the result arrives, render replaces the
 * header's placeholder name with the nickname and fills the three sections. fillApps fills the two
 * app lists and render builds the comment cards itself.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户资料卡：展示 TA 分享的应用(apps) / 喜欢的应用(favorites) / 评论(comments)。
 */
public class UserCardActivity extends AppCompatActivity {

    /**
     * Created in onCreate and refilled by render; each box is cleared first, so a repeated render
     * replaces its rows rather than appending.
     */
    private LinearLayout boxApps;
    private LinearLayout boxFav;
    private LinearLayout boxComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("资料卡");

        // Without an account there is nothing to load, so the activity closes before any layout is
        // built and loadCard never runs.
        final String account = getIntent().getStringExtra("account");
        if (account == null || account.isEmpty()) {
            UiHelper.toast(this, "缺少账号参数");
            finish();
            return;
        }

        // 整体根布局：用 FrameLayout 把"内容区"和"右下角留言按钮"叠起来
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(-657931);

        ScrollView sv = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiHelper.dp(this, 16);
        content.setPadding(pad, pad, pad, pad);
        // The column wraps its height inside the ScrollView so long lists scroll, while the
        // ScrollView fills the whole FrameLayout.
        sv.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 顶部资料卡：显示用户（昵称加载后覆盖）+ 账号
        LinearLayout head = UiHelper.card(this);
        // This placeholder must stay the first child of head, because render finds the nickname
        // TextView by position.
        head.addView(UiHelper.text(this, "加载中...", 20, true, -14606047));
        TextView accTv = UiHelper.text(this, "ID: " + account, 14, false, -9079435);
        head.addView(accTv);
        content.addView(head, UiHelper.cardLp(this));

        content.addView(sectionTitle("TA 分享的"));
        boxApps = new LinearLayout(this);
        boxApps.setOrientation(LinearLayout.VERTICAL);
        content.addView(boxApps);

        content.addView(sectionTitle("TA 喜欢的"));
        boxFav = new LinearLayout(this);
        boxFav.setOrientation(LinearLayout.VERTICAL);
        content.addView(boxFav);

        content.addView(sectionTitle("TA 的评论"));
        boxComments = new LinearLayout(this);
        boxComments.setOrientation(LinearLayout.VERTICAL);
        content.addView(boxComments);

        // 右下角常驻"留言"按钮，滑动页面时一直悬浮；点击进入与该用户的单聊
        Button leaveMsg = UiHelper.button(this, "留言", -14776091, v -> {
            Intent i = new Intent(UserCardActivity.this, ChatActivity.class);
            i.putExtra("peer", account);
            startActivity(i);
        });
        // Fixed at 46dp high and anchored bottom-end of the FrameLayout, so the button sits over
        // the ScrollView instead of scrolling with the content.
        FrameLayout.LayoutParams fabLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UiHelper.dp(this, 46),
                Gravity.BOTTOM | Gravity.END);
        fabLp.rightMargin = UiHelper.dp(this, 20);
        fabLp.bottomMargin = UiHelper.dp(this, 20);
        root.addView(leaveMsg, fabLp);

        setContentView(root);
        // Called after setContentView because render walks the installed view tree to reach the
        // header.
        loadCard(account);
    }

    private TextView sectionTitle(String t) {
        TextView tv = UiHelper.text(this, t, 17, true, -14606047);
        tv.setPadding(0, UiHelper.dp(this, 16), 0, UiHelper.dp(this, 4));
        return tv;
    }

    private void loadCard(String account) {
        // Both callbacks post their work through runOnUiThread so views are only touched on the
        // main thread, whatever thread Api calls them on; an error only shows a toast and leaves
        // the sections empty.
        Api.userCard(this, account, new Api.Callback() {
            @Override
            public void onSuccess(final JSONObject data) {
                runOnUiThread(() -> render(data));
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(() -> UiHelper.toast(UserCardActivity.this, "加载失败: " + msg));
            }
        });
    }

    private void render(JSONObject data) {
        // 顶部头卡保存了昵称/账号，这里就地把昵称更新上去
        String nick = data.optString("nickname", "");

        // An empty or missing nickname keeps the placeholder text.
        if (!nick.isEmpty()) {
            // android.R.id.content 的第一个子视图是 setContentView 传入的根 FrameLayout
            FrameLayout root = (FrameLayout) ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
            ScrollView sv = (ScrollView) root.getChildAt(0);
            LinearLayout cont = (LinearLayout) sv.getChildAt(0);
            LinearLayout head = (LinearLayout) cont.getChildAt(0);
            TextView nickTv = (TextView) head.getChildAt(0);
            nickTv.setText(nick);
        }

        JSONArray apps = data.optJSONArray("apps");
        // A missing array counts as empty, so fillApps shows the empty message instead of failing
        // on null.
        if (apps == null) apps = new JSONArray();
        fillApps(boxApps, apps, "TA 还没有分享应用");

        JSONArray fav = data.optJSONArray("favorites");
        if (fav == null) fav = new JSONArray();
        fillApps(boxFav, fav, "TA 还没有喜欢的应用");

        JSONArray comments = data.optJSONArray("comments");
        boxComments.removeAllViews();
        if (comments == null || comments.length() == 0) {
            boxComments.addView(UiHelper.text(this, "TA 还没有发表评论", 14, false, -6381922));
            return;
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.optJSONObject(i);
            // Entries that are not JSON objects are skipped and get no card.
            if (c == null) continue;
            LinearLayout card = UiHelper.card(this);
            card.addView(UiHelper.text(this, c.optString("app_name", "未知应用"), 15, true, -15374912));
            TextView ct = UiHelper.text(this, c.optString("content", ""), 14, false, -12434878);
            ct.setPadding(0, UiHelper.dp(this, 4), 0, 0);
            card.addView(ct);
            // optInt returns 0 when app_id is absent or not numeric, so only positive ids make the
            // card clickable. For example, app_id 12 opens AppDetailActivity for app 12, while a
            // missing id leaves the card inert.
            final int appId = c.optInt("app_id");
            if (appId > 0) {
                card.setOnClickListener(v -> {
                    Intent intent = new Intent(UserCardActivity.this, AppDetailActivity.class);
                    intent.putExtra("app_id", appId);
                    startActivity(intent);
                });
            }
            boxComments.addView(card, UiHelper.cardLp(this));
        }
    }

    /**
     * Expects a non-null arr, which render guarantees by substituting an empty array.
     */
    private void fillApps(LinearLayout box, JSONArray arr, String emptyMsg) {
        box.removeAllViews();
        if (arr.length() == 0) {
            box.addView(UiHelper.text(this, emptyMsg, 14, false, -6381922));
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            box.addView(UiHelper.appCard(this, o), UiHelper.cardLp(this));
        }
    }
}
