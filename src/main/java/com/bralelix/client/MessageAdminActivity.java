/*
 * Admin screen that lists messages fetched from /api/admin/messages, with a search box and a
 * button for creating a new message. loadMessages only sends the request, and
 * MessageAdminCallback, bound to this activity, handles the response. filterMessages rebuilds the
 * visible cards from the messages list and casts its items to JSONObject, so every entry must be
 * one. Typing in the search box goes through ActionTextWatcher, and each card's buttons pass their
 * message to MessageActionListener.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionTextWatcher;
import app.ui.AdminClickListener;
import app.ui.ApiClient;
import app.ui.MessageActionListener;
import app.ui.MessageAdminCallback;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.OkHttpClient;

public class MessageAdminActivity extends Activity {
    public LinearLayout messageList;
    public EditText searchInput;
    public final ArrayList messages = new ArrayList<>();

    public static final int NO_FILTER;

    static {
        NO_FILTER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int rootPad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(rootPad, rootPad, rootPad, rootPad);
        setTitle("消息管理");

        searchInput = new EditText(this);
        searchInput.setHint("搜索标题或内容");
        searchInput.setSingleLine(true);
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        // Vertical padding is half the horizontal: 12 dp on the sides, 6 dp at top and bottom.
        searchInput.setPadding(p, p / 2, p, p / 2);
        root.addView(searchInput);
        searchInput.addTextChangedListener(new ActionTextWatcher(this, 4));

        LinearLayout topBar = new LinearLayout(this);
        Button createBtn = new Button(this);
        createBtn.setText("＋发新消息");
        createBtn.setOnClickListener(new AdminClickListener(5, this));
        topBar.addView(createBtn);
        root.addView(topBar);

        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        root.addView(messageList);

        setContentView(root);
        loadMessages();
    }

    public final void loadMessages() {
        MessageAdminCallback callback = new MessageAdminCallback(this, 0);
        OkHttpClient client = ApiClient.httpClient;
        // When no cookie is stored, an empty Cookie header is sent instead of leaving the header
        // out.
        ApiClient.enqueueRequest(new Request.Builder().url(ApiClient.base + "/api/admin/messages").header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").get().build(), callback);
    }

    public final void filterMessages(String keyword) {
        // The list is cleared and rebuilt on every call, so cards never build up across searches.
        messageList.removeAllViews();
        // Matching ignores case under the root locale, so "News" matches the title "latest news".
        // An empty keyword skips the check and shows every message.
        String k = keyword.toLowerCase(java.util.Locale.ROOT);
        for (org.json.JSONObject msg : (ArrayList<org.json.JSONObject>) messages) {
            if (!keyword.isEmpty()) {
                String title = msg.optString("title").toLowerCase(java.util.Locale.ROOT);
                String body = msg.optString("body").toLowerCase(java.util.Locale.ROOT);
                // A message is kept when either its title or its body contains the keyword.
                if (!title.contains(k) && !body.contains(k)) continue;
            }
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            card.setPadding(pad, pad, pad, pad);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the card takes the full width and a
            // height that fits its content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = pad / 2;
            card.setLayoutParams(lp);
            boolean enabled = msg.optBoolean("enabled");
            // Taken-down messages get a darker grey background than enabled ones.
            card.setBackgroundColor(enabled ? 0xFFF5F5F5 : 0xFFE0E0E0);

            TextView tv = new TextView(this);
            String typeStr = "";
            // Unknown or missing types get the default 【普通】 label.
            switch (msg.optString("type")) {
                case "important": typeStr = "【重要】"; break;
                case "once": typeStr = "【一次性】"; break;
                case "popup": typeStr = "【普通弹窗】"; break;
                case "welcome": typeStr = "【新人欢迎】"; break;
                default: typeStr = "【普通】"; break;
            }
            if (!enabled) typeStr += "（已下架）";
            tv.setText(typeStr + msg.optString("title") + "\n" + msg.optString("body"));
            tv.setTextSize(13);
            card.addView(tv);

            LinearLayout btnRow = new LinearLayout(this);
            Button toggleBtn = new Button(this);
            // The toggle's label follows the state: 下架 for enabled messages, 恢复 for taken-down
            // ones. Both buttons use MessageActionListener and differ only in its last argument.
            toggleBtn.setText(enabled ? "下架" : "恢复");
            toggleBtn.setOnClickListener(new MessageActionListener(this, msg, 0));
            Button deleteBtn = new Button(this);
            deleteBtn.setText("删除");
            deleteBtn.setOnClickListener(new MessageActionListener(this, msg, 1));
            btnRow.addView(toggleBtn);
            btnRow.addView(deleteBtn);
            card.addView(btnRow);
            messageList.addView(card);
        }
        // When no card was added, a placeholder tells an empty message list apart from a search
        // that matched nothing.
        if (messageList.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText(messages.isEmpty() ? "暂无消息" : "无匹配结果");
            empty.setPadding(0, (int) (20 * getResources().getDisplayMetrics().density), 0, 0);
            messageList.addView(empty);
        }
    }
}
