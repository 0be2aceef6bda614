/*
 * Shows feedback in a list with a row of tabs that is inserted above the RecyclerView of the
 * shared simple-list layout. Each tab click goes through ClickDispatcher, carrying the tab's box
 * name. loadFeedback asks the server for the box named in boxType and passes the response to a
 * FeedbackCallback bound to this activity. boxType therefore has to be set before loadFeedback is
 * called again for a different tab.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ApiClient;
import app.ui.ClickDispatcher;
import app.ui.FeedbackCallback;
import app.ui.MultiListAdapter;

import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity {

    public MultiListAdapter feedbackAdapter;
    public final ArrayList feedbackItems = new ArrayList<>();
    public String boxType = "sent"; // sent=我的反馈, all=全部(管理员), received=收到的反馈
    public LinearLayout tabBar;
    /**
     * This is read once, when the activity object is constructed, so the staff-only "all" tab
     * reflects staff status at that moment.
     */
    public final boolean showAllTab = ApiClient.isStaff();
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("反馈中心");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The tab bar is added at index 0 of the RecyclerView's parent, so it sits above the list.
        // The cast requires that parent to be a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) recyclerView.getParent();

        // 创建Tab栏
        tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setPadding(24, 16, 24, 8);
        rootLayout.addView(tabBar, 0);

        // 添加Tab
        addTab("我的反馈", "sent");
        // Staff get three tabs; everyone else gets only the sent and received tabs.
        if (showAllTab) addTab("全部反馈", "all");
        addTab("收到的反馈", "received");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        feedbackAdapter = new MultiListAdapter(this);
        recyclerView.setAdapter(feedbackAdapter);
        loadFeedback();
    }

    public final void addTab(String text, String type) {
        Button tab = new Button(this);
        tab.setText(text);
        tab.setTag(type);
        tab.setOnClickListener(new ClickDispatcher(this, 14, type));
        // Zero width with weight 1 gives every tab an equal share of the bar's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tabBar.addView(tab, lp);
    }

    public final void loadFeedback() {
        // The box is taken from boxType at call time; for example, "received" requests
        // /api/feedback?box=received.
        ApiClient.getByPath("/api/feedback?box=" + boxType, new FeedbackCallback(this, 0));
    }
}
