/*
 * Shows the announcement list, fetched once when the screen opens, as a column of collapsible
 * cards. Entries come from "data" or, failing that, "list"; each card shows the title, with a
 * marker when is_popup is true, while the content lines and creation time stay hidden until the
 * card is tapped. The card itself is kept out of the accessibility tree, while the title and each
 * content line are focusable so a screen reader can step through them, and a tap announces the new
 * state.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("公告");
        ScrollView sv = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        int p = UiHelper.dp(this, 12);
        box.setPadding(p, p, p, p);
        sv.addView(box, new ViewGroup.LayoutParams(-1, -2));
        setContentView(sv);

        // The reply is handled inside runOnUiThread because it adds views to box.
        Api.announcements(new Api.Callback() {
            @Override public void onSuccess(JSONObject root) { runOnUiThread(() -> {
                JSONArray arr = root.optJSONArray("data");
                if (arr==null) arr = root.optJSONArray("list");
                // n is 0 both when neither key holds an array and when the array is empty; either
                // way only the placeholder is shown.
                int n = arr==null?0:arr.length();
                if (n==0) { box.addView(UiHelper.text(AnnouncementActivity.this, "暂无公告", 14, false, 0xFF9E9E9E)); return; }
                for (int i=0;i<n;i++) {
                    JSONObject o = arr.optJSONObject(i); if (o==null) continue;
                    final LinearLayout card = UiHelper.card(AnnouncementActivity.this);
                    // 卡片本身不作为无障碍焦点
                    card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    // 标题（可获得焦点并被朗读）
                    TextView title = UiHelper.text(AnnouncementActivity.this, o.optString("title") + (o.optBoolean("is_popup") ? " [弹窗]" : ""), 16, true, 0xFF212121);
                    // The text takes focus for keyboard or screen-reader navigation, but a touch
                    // does not move focus to it, so taps still reach the card's click listener.
                    title.setFocusable(true); title.setFocusableInTouchMode(false);
                    card.addView(title);
                    // 说明（默认收起）
                    LinearLayout desc = new LinearLayout(AnnouncementActivity.this);
                    desc.setOrientation(LinearLayout.VERTICAL);
                    desc.setPadding(0, UiHelper.dp(AnnouncementActivity.this,6), 0, 0);
                    // The content starts hidden and is shown only by the card's click listener
                    // below.
                    desc.setVisibility(View.GONE);
                    String content = o.optString("content");
                    // Content is split on newlines and blank lines are skipped, so "a\n\nb" yields
                    // two focusable lines; a missing content field gives "", whose only piece is
                    // blank, leaving desc empty.
                    for (String line : content.split("\n")) {
                        if (line.trim().isEmpty()) continue;
                        TextView t = UiHelper.text(AnnouncementActivity.this, line, 14, false, 0xFF424242);
                        t.setFocusable(true); t.setFocusableInTouchMode(false); desc.addView(t);
                    }
                    card.addView(desc);
                    // 时间
                    TextView time = UiHelper.text(AnnouncementActivity.this, o.optString("created_at"), 12, false, 0xFF9E9E9E);
                    time.setPadding(0, UiHelper.dp(AnnouncementActivity.this,6), 0, 0);
                    time.setVisibility(View.GONE);
                    card.addView(time);

                    // 点击卡片展开/收起
                    card.setOnClickListener(vv -> {
                        // collapsed is true when desc is visible now, meaning this tap collapses
                        // the card; desc and time always switch together.
                        boolean collapsed = desc.getVisibility()==View.VISIBLE;
                        desc.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                        time.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                        // 主动播报展开/收起状态
                        title.announceForAccessibility(collapsed ? "已收起" : "已展开");
                    });
                    // The description set on the card tells a screen reader that a double tap
                    // expands or collapses it.
                    card.setContentDescription("公告，" + o.optString("title") + "，双击展开或收起内容");
                    box.addView(card, UiHelper.cardLp(AnnouncementActivity.this));
                }
            }); }
            // On error only a toast appears and box stays empty, with no placeholder.
            @Override public void onError(String m) { runOnUiThread(() -> UiHelper.toast(AnnouncementActivity.this, m)); }
        });
    }
}
