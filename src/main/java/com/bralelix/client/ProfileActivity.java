/*
 * Shows a user's profile for the uid passed in the launching intent: a name line, a stats line
 * with a follow button, four tabs and four stacked scroll panels. createIntent stores the uid
 * under the "uid" key that onCreate reads, and onCreate finishes at once if that uid is missing or
 * empty. selectTab keeps the tab highlight and panel visibility in step by index 0 to 3. The
 * profile request hands nameView to ResultCallback, and buildCard and buildEmptyView are public
 * builders for card rows and empty-state text.
 */
package com.bralelix.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.timepicker.AppHelpers;

import app.ui.ProfileClickListener;
import app.ui.ProfileClickListener2;
import app.ui.ActionClickListener2;
import app.ui.ApiClient;
import app.ui.ResultCallback;

import okhttp3.OkHttpClient;

public class ProfileActivity extends Activity {
    public static final int INITIAL_TAB = 0;
    public String uid;
    /**
     * Tab headers and panels pair by position: shared, developed, demand, then review, matching
     * indices 0 to 3 in selectTab.
     */
    public LinearLayout sharedTab, developedTab, demandTab;
    public ScrollView sharedPanel, developedPanel, demandPanel;
    public int selectedTab = 0;
    public LinearLayout reviewTab;
    public ScrollView reviewPanel;
    public TextView statsText;
    public Button followButton;

    public static Intent createIntent(Context ctx, String uid) {
        Intent i = new Intent(ctx, ProfileActivity.class);
        i.putExtra("uid", uid);
        return i;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        uid = getIntent().getStringExtra("uid");
        // A null or empty uid would put an empty segment into the profile URL, so the screen
        // closes before any layout is built.
        if (uid == null || uid.isEmpty()) {
            finish();
            return;
        }

        setTitle("用户资料");
        AppHelpers.showGuide(this, "profile", true);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        setContentView(main);

        // Profile header
        TextView nameView = new TextView(this);
        nameView.setText("加载中...");
        nameView.setTextSize(20);
        nameView.setTypeface(null, android.graphics.Typeface.BOLD);
        nameView.setPadding(48, 40, 48, 16);
        main.addView(nameView);

        // Stats + follow row
        LinearLayout statsRow = new LinearLayout(this);
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        statsRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        statsRow.setPadding(48, 0, 48, 8);
        main.addView(statsRow);

        statsText = new TextView(this);
        statsText.setTextColor(0xFF888888);
        statsText.setTextSize(13);
        statsText.setPadding(0, 0, 24, 0);
        statsRow.addView(statsText);

        followButton = new Button(this);
        followButton.setTextSize(14);
        followButton.setPadding(40, 8, 40, 8);
        statsRow.addView(followButton);
        // The listener receives the activity and code 0; no button text is set here.
        followButton.setOnClickListener(new ProfileClickListener(this, 0));

        // Tabs: 分享 / 开发 / 需求 / 评价
        LinearLayout tabRow = new LinearLayout(this);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setPadding(24, 8, 24, 8);
        main.addView(tabRow);

        sharedTab = buildTab("ta分享的");
        developedTab = buildTab("ta开发的");
        demandTab = buildTab("ta的需求");
        reviewTab = buildTab("ta评价的");

        tabRow.addView(sharedTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabRow.addView(developedTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabRow.addView(demandTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabRow.addView(reviewTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Content area
        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 makes the content area take whatever height is left under the
        // header, stats and tab rows.
        main.addView(content, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        sharedPanel = new ScrollView(this);
        developedPanel = new ScrollView(this);
        demandPanel = new ScrollView(this);

        reviewPanel = new ScrollView(this);
        // All four panels fill the same frame, so visibility alone decides which one shows.
        content.addView(sharedPanel, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(developedPanel, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(demandPanel, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(reviewPanel, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Tab 0 is applied before the request, so exactly one panel is visible from the start.
        selectTab(0);
        // Load profile
        ResultCallback cb = new ResultCallback(this, 5, nameView);
        OkHttpClient client = ApiClient.httpClient;
        ApiClient.enqueueRequest(ApiClient.newGetRequest(
            ApiClient.base + "/api/users/" + uid + "/profile")
            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
            .build(), cb);
    }

    /**
     * Builds a tab as a vertical pair with a fixed child order: the label at index 0 and a 6 px
     * bar tagged "bar" at index 1, which setTabSelected reads by position. The bar gets no colour
     * here and is coloured only by setTabSelected.
     */
    public final LinearLayout buildTab(String label) {
        LinearLayout tab = new LinearLayout(this);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(android.view.Gravity.CENTER);
        tab.setPadding(0, 24, 0, 24);

        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextSize(15);
        tv.setTag(tv);
        tab.addView(tv);

        View bar = new View(this);
        bar.setTag("bar");
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 6);
        bar.setLayoutParams(blp);
        tab.addView(bar);

        tab.setOnClickListener(new ProfileClickListener2());
        return tab;
    }

    /**
     * Reads the label and the bar by child index, so it only fits views built by buildTab. A
     * selected tab gets the accent colour, bold text and a coloured bar; an unselected tab gets
     * grey normal text and a transparent bar.
     */
    public static void setTabSelected(LinearLayout tab, boolean selected) {
        TextView tv = (TextView) tab.getChildAt(0);
        View bar = tab.getChildAt(1);
        tv.setTextColor(selected ? 0xFF1E88E5 : 0xFF888888);
        tv.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        bar.setBackgroundColor(selected ? 0xFF1E88E5 : 0x00000000);
    }

    /**
     * Each tab and panel is compared to the index on its own, so exactly one shows for 0 to 3,
     * while an index outside that range hides every panel and highlights no tab.
     */
    public final void selectTab(int index) {
        setTabSelected(sharedTab, index == 0);
        setTabSelected(developedTab, index == 1);
        setTabSelected(demandTab, index == 2);
        setTabSelected(reviewTab, index == 3);
        sharedPanel.setVisibility(index == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        developedPanel.setVisibility(index == 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        demandPanel.setVisibility(index == 2 ? android.view.View.VISIBLE : android.view.View.GONE);
        reviewPanel.setVisibility(index == 3 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Builds a framed card with a bold title, an optional subtitle and an accent-coloured trailing
     * line. The returned view is an outer wrapper that adds an 8 px vertical gap and holds the
     * click listener built from the caller's Runnable, not the card itself.
     */
    public final LinearLayout buildCard(String title, String subtitle, String right, final Runnable onClick) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        card.setPadding(28, 28, 28, 28);

        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(15);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(tv);

        // A null or empty subtitle adds no line; a 45-character subtitle shows its first 40
        // characters plus an ellipsis.
        if (subtitle != null && !subtitle.isEmpty()) {
            TextView sub = new TextView(this);
            sub.setText(subtitle.length() > 40 ? subtitle.substring(0, 40) + "\u2026" : subtitle);
            sub.setTextColor(0xFF888888);
            sub.setTextSize(12);
            card.addView(sub);
        }

        TextView r = new TextView(this);
        r.setText(right);
        r.setTextColor(0xFF1E88E5);
        r.setTextSize(12);
        card.addView(r);

        LinearLayout wrap = new LinearLayout(this);
        wrap.setPadding(0, 8, 0, 8);
        wrap.addView(card);
        wrap.setOnClickListener(new ActionClickListener2(onClick, 0));
        return wrap;
    }

    /**
     * Returns a centred grey message line with 60 px of top padding; it is not added to any parent
     * here.
     */
    public final TextView buildEmptyView(String msg) {
        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setTextColor(0xFF888888);
        tv.setTextSize(14);
        tv.setPadding(24, 60, 24, 24);
        tv.setGravity(android.view.Gravity.CENTER);
        return tv;
    }
}
