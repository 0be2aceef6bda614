/*
 * Shows a horizontally scrolling row of category labels above a vertical list, and fills the list
 * from Api.rank for the tapped category, starting with 全部. Each response replaces the whole list
 * on the UI thread.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankActivity extends AppCompatActivity {
    private LinearLayout list;
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s); setTitle("排行榜");
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int p = UiHelper.dp(this, 12); root.setPadding(p, p, p, p);
        // 分类切换（动态加载）
        CatList.load(true, cats -> { });
        HorizontalScrollView hsv = new HorizontalScrollView(this); hsv.setHorizontalScrollBarEnabled(false);
        LinearLayout catRow = new LinearLayout(this); catRow.setOrientation(LinearLayout.HORIZONTAL);
        // The chips are built from CatList.get(true) when the screen is created; each chip's
        // listener captures its own category name.
        String[] cats = CatList.get(true);
        for (String c : cats) {
            TextView chip = UiHelper.text(this, c, 14, false, 0xFF1565C0);
            chip.setPadding(UiHelper.dp(this, 14), UiHelper.dp(this, 8), UiHelper.dp(this, 14), UiHelper.dp(this, 8));
            chip.setOnClickListener(v -> loadRank(c));
            catRow.addView(chip);
        }
        hsv.addView(catRow, new ViewGroup.LayoutParams(-2, -2)); root.addView(hsv, new ViewGroup.LayoutParams(-1, -2));
        ScrollView sc = new ScrollView(this); list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the ranking scroll fill the space left below the category
        // row.
        sc.addView(list, new ViewGroup.LayoutParams(-1, -2)); root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        loadRank("全部");
    }

    /**
     * Clears the list before rendering, and a missing or empty list array shows a placeholder.
     * Entries that are not objects are skipped but still use up their position, so ranks stay i +
     * 1: if entry 1 is skipped, the next row shows rank 3.
     */
    private void loadRank(String cat) {
        Api.rank(cat, new Api.Callback() {
            @Override
            public void onSuccess(JSONObject d) { runOnUiThread(() -> { list.removeAllViews(); JSONArray arr = d.optJSONArray("list"); int n = arr == null ? 0 : arr.length(); if (n == 0) { list.addView(UiHelper.text(RankActivity.this, "暂无数据", 14, false, 0xFF9E9E9E)); return; } for (int i = 0; i < n; i++) { JSONObject a = arr.optJSONObject(i); if (a != null) list.addView(UiHelper.appRow(RankActivity.this, a, i + 1)); } }); }
            @Override
            public void onError(String m) { runOnUiThread(() -> UiHelper.toast(RankActivity.this, m)); }
        });
    }
}
