/*
 * Builds a message centre screen in code: a row of tab buttons over a matching row of underline
 * bars, then a public vertical list container. onCreate lays out the notification and review tabs,
 * adds a third tab only for staff accounts, and starts the first load through
 * ApiClient.getMessages. loadNotifications and loadClaims fetch the two lists with the session
 * cookie and pass MessagesResultCallback codes 0 and 1. buildNotificationView and buildReviewView
 * turn single JSON objects into list rows. showReviewDialog collects an optional reason and hands
 * it, with the action and thread, to DeveloperSaveListener.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.timepicker.AppHelpers;

import base.AlertDialogBuilder;

import app.ui.DeveloperSaveListener;
import app.ui.ActionClickListener;
import app.ui.TabSwitchListener2;
import app.ui.MessagesResultCallback;
import app.ui.DialogClickListener;
import app.ui.MessagesClickListener;
import app.ui.ApiClient;

import org.json.JSONObject;

public class MessagesActivity extends Activity {
    public static final int INITIAL_TAB = 0;

    /**
     * Public list area under the tab rows; nothing in this class adds rows to it, so rows returned
     * by the build methods must be added by their callers.
     */
    public LinearLayout listContainer;

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        // 统一包装布局
        android.widget.LinearLayout wrapper = new android.widget.LinearLayout(this);
        wrapper.setOrientation(android.widget.LinearLayout.VERTICAL);
        // 16 dp converted to pixels using the screen density; at density 2.0 this gives 32 px on
        // every side.
        int pad = (int)(16 * getResources().getDisplayMetrics().density);
        wrapper.setPadding(pad, pad, pad, pad);
        setTitle("消息中心");
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);

        // Tab 按钮行
        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // Both tabs carry the tag "t" and share the style set in the loop below; their click
        // listeners are attached only after the content view is set.
        android.widget.Button tn = new android.widget.Button(this); tn.setText("通知");  tn.setTag("t");
        android.widget.Button tr = new android.widget.Button(this); tr.setText("审核");  tr.setTag("t");
        for (android.widget.Button tb : new android.widget.Button[]{tn, tr}) {
        tb.setBackgroundColor(0); tb.setTextColor(0xFF888888); tb.setTextSize(15);
        tb.setMinWidth(0); tb.setMinHeight(0);
        // Width 0 with weight 1 splits the row evenly: two tabs take half each, and each takes a
        // third once the staff tab is added.
        tabs.addView(tb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Tab 下划线行
        LinearLayout bars = new LinearLayout(this);
        bars.setOrientation(LinearLayout.HORIZONTAL);
        View bn = new View(this); bn.setTag("l"); View br = new View(this); br.setTag("l");
        // Bars use the same zero width and weight as the buttons, so each 6 px bar lines up under
        // its tab; the bar order must match the button order.
        bars.addView(bn, new LinearLayout.LayoutParams(0, 6, 1));
        bars.addView(br, new LinearLayout.LayoutParams(0, 6, 1));

        wrapper.addView(tabs);
        wrapper.addView(bars);

        wrapper.addView(listContainer);
        setContentView(wrapper);

        AppHelpers.showGuide(this, "messages", true);

        // Each listener gets its own button and bar first, then the other tab's, plus its index,
        // so the two constructions mirror each other.
        tn.setOnClickListener(new TabSwitchListener2(this, tn, tr, bn, br, 0));
        tr.setOnClickListener(new TabSwitchListener2(this, tr, tn, br, bn, 1));

        // Only staff see a third tab; it is appended after the first two so it sits rightmost, and
        // its listener is given all three buttons and all three bars.
        if (ApiClient.isStaff()) {
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            android.widget.Button tp = new android.widget.Button(this);
            tp.setText("申领"); tp.setBackgroundColor(0); tp.setTextColor(0xFF888888);
            tabs.addView(tp, plp);
            View bp = new View(this); bp.setTag("l");
            bars.addView(bp, new LinearLayout.LayoutParams(0, 6, 1));
            tp.setOnClickListener(new DialogClickListener(this, tp, tn, tr, bp, bn, br));
        }
        // Start with the notification tab marked selected, using the same colour for its text and
        // its underline.
        tn.setTextColor(0xFF1E88E5); bn.setBackgroundColor(0xFF1E88E5);

        // The initial load goes through ApiClient.getMessages with callback code 2, unlike the 0
        // and 1 passed by loadNotifications and loadClaims.
        ApiClient.getMessages(new MessagesResultCallback(this, 2));
    }

    /**
     * Any action other than exactly "approve" gets the reject title. The confirm listener receives
     * the EditText itself rather than its text, because the reason is typed after the dialog
     * opens.
     */
    public final void showReviewDialog(final String action, final org.json.JSONObject thread) {
        final EditText input = new EditText(this);
        input.setHint("处理原因（可选，将通知申领人）");
        AlertDialogBuilder b = new AlertDialogBuilder(this);
        b.setTitle("approve".equals(action)?"通过申领":"拒绝申领");
        b.setView(input);
        b.setPositiveButton("确定", new DeveloperSaveListener(this, input, thread, action));
        b.setNegativeButton("取消", null);
        b.show();
    }

    /**
     * Requests the claims list with callback code 1; a null cookie becomes an empty Cookie header
     * instead of dropping the header.
     */
    public final void loadClaims() {
        MessagesResultCallback cb = new MessagesResultCallback(this, 1);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/claims")
            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").get().build(), cb);
    }

    /**
     * Same request shape as loadClaims, sent to the notifications endpoint with callback code 0.
     */
    public final void loadNotifications() {
        MessagesResultCallback cb = new MessagesResultCallback(this, 0);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/notifications")
            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").build(), cb);
    }

    /**
     * Builds one review row. Only items whose type is "review" count as pending, and every other
     * type is labelled as a review result. Unread items get a distinct title colour. The approve
     * and reject buttons appear only when an item is both pending and unread, so a read or handled
     * request shows text only.
     */
    public final LinearLayout buildReviewView(final org.json.JSONObject n) {
        final LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        // 12 dp of padding, with half of it used as a top margin to space rows apart; at density
        // 2.0 that is 24 px of padding and a 12 px gap.
        int p = (int)(12 * getResources().getDisplayMetrics().density);
        item.setPadding(p, p, p, p);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = p / 2;
        item.setLayoutParams(ilp);
        item.setBackgroundColor(0xFFF5F5F5);
        TextView t1 = new TextView(this);
        String code = n.optString("type");
        boolean isPending = "review".equals(code);
        String prefix = isPending ? "【待审核】" : "【审核结果】";
        t1.setText(prefix + n.optString("title"));
        t1.setTextSize(15);
        t1.setTypeface(null, android.graphics.Typeface.BOLD);
        if (!n.optBoolean("read")) { t1.setTextColor(0xFFC62828); }
        item.addView(t1);
        TextView t2 = new TextView(this);
        t2.setText(n.optString("body"));
        t2.setTextSize(13);
        item.addView(t2);
        if (isPending && !n.optBoolean("read")) {
        LinearLayout btns = new LinearLayout(this);
        btns.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.Button bPass = new android.widget.Button(this);
        bPass.setText("通过");
        android.widget.Button bReject = new android.widget.Button(this);
        bReject.setText("拒绝");
            // The same payload string goes to both buttons, with codes 1 and 2; a missing payload
            // becomes an empty string through optString.
            final String th = n.optString("payload");
            bPass.setOnClickListener(new MessagesClickListener(this, th, 1));
            bReject.setOnClickListener(new MessagesClickListener(this, th, 2));
        btns.addView(bPass, new LinearLayout.LayoutParams(0, -2, 1));
        btns.addView(bReject, new LinearLayout.LayoutParams(0, -2, 1));
            item.addView(btns);
        }
        return item;
    }

    /**
     * Builds a compact notification row: a bold title labelled by type, a one-line body preview, a
     * fixed hint, a trimmed timestamp and, when present, a publisher link. Tapping the row passes
     * the full JSON and the untrimmed body to ActionClickListener, so the preview limits never
     * change what the row carries.
     */
    public final LinearLayout buildNotificationView(final org.json.JSONObject n) {
        final LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        int p = (int)(12 * getResources().getDisplayMetrics().density);
        item.setPadding(p, p, p, p);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = p / 2;
        item.setLayoutParams(ilp);
        item.setBackgroundColor(0xFFF5F5F5);
        TextView t1 = new TextView(this);
        String type = n.optString("type");
        String prefix;
        // Known types get their own label; any other value, including a missing type read as an
        // empty string, falls back to the generic notice label.
        switch (type) {
            case "important": prefix = "【重要】"; break;
            case "once": prefix = "【一次性】"; break;
            case "popup": prefix = "【弹窗】"; break;
            case "welcome": prefix = "【新人欢迎】"; break;
            default: prefix = "【通知】"; break;
        }
        // The marker is appended only for important items that are still unread.
        if ("important".equals(type) && !n.optBoolean("read")) { prefix += "🔴 "; }
        t1.setText(prefix + n.optString("title"));
        t1.setTextSize(15);
        t1.setTypeface(null, android.graphics.Typeface.BOLD);
        item.addView(t1);
        String rawBody = n.optString("body");
        // Newlines become spaces before the cut. A 60-character body keeps its first 50 characters
        // plus an ellipsis, and a body of 50 or fewer is shown whole.
        String preview = rawBody.replace("\n", " ");
        if (preview.length() > 50) preview = preview.substring(0, 50) + "\u2026";
        TextView t2 = new TextView(this);
        t2.setText(preview);
        t2.setTextSize(13);
        t2.setTextColor(0xFF666666);
        item.addView(t2);
        // "查看全文" 提示
        TextView viewDetail = new TextView(this);
        viewDetail.setText("点击查看全文 >");
        viewDetail.setTextSize(12);
        viewDetail.setTextColor(0xFF1E88E5);
        item.addView(viewDetail);
        TextView t3 = new TextView(this);
        String createdStr = n.optString("createdAt", "");
        // Replacing "T" with a space keeps the length unchanged, so the limit taken from the
        // original string stays in range. A 20-character stamp keeps 16 characters, and a missing
        // value gives an empty line.
        String timeStr = createdStr.replace("T", " ").substring(0, Math.min(16, createdStr.length()));
        t3.setText(timeStr);
        t3.setTextSize(11);
        t3.setTextColor(0xFF888888);
        item.addView(t3);
        // 发布人信息
        final String pubId = n.optString("publisherId", "");
        final String pubName = n.optString("publisherName", "");
        // The publisher line needs both an id and a name; the id, not the name, goes to the
        // listener with code 0.
        if (!pubName.isEmpty() && !pubId.isEmpty()) {
            TextView pub = new TextView(this);
            pub.setText("发布人: " + pubName + " >");
            pub.setTextSize(12);
            pub.setTextColor(0xFF1E88E5);
            pub.setOnClickListener(new MessagesClickListener(this, pubId, 0));
            item.addView(pub);
        }
        item.setOnClickListener(new ActionClickListener(this, n, rawBody, 5));
        // Markdown 链接在预览中显示为 "链接"
        if (rawBody.contains("](")) {
            t2.setText(preview.replaceAll("\\[[^\\]]+\\]\\([^)\\s]+\\)", "链接"));
        }
        return item;
    }
}
