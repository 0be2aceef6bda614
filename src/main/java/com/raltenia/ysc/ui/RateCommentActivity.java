/*
 * Lets the user pick a 1–5 star rating and write a comment for the app given by the app_id extra,
 * posts the comment and then the rating, and keeps unsent text as a draft. Drafts live in the
 * drafts preferences under rate_<account>_<appId>, with account read from the tanxin_market
 * preferences. onCreate restores a draft, onBackPressed offers to save one, and a fully successful
 * submit removes it.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONObject;

public class RateCommentActivity extends AppCompatActivity {
    private int appId, selected = 0;
    private final Button[] stars = new Button[5];
    private EditText commentInput;
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // A missing or non-positive app_id closes the screen before any view is built.
        appId = getIntent().getIntExtra("app_id", -1); if (appId <= 0) { finish(); return; }
        setTitle("评分与评论");
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int p = UiHelper.dp(this, 16); root.setPadding(p, p, p, p);
        root.addView(UiHelper.text(this, "选择评分", 16, true, 0xFF212121));
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 1; i <= 5; i++) { final int v = i;
            // v is a final copy of i, so each button's lambda picks its own rating.
            Button b = UiHelper.button(this, i + "星", 0xFFBDBDBD, x -> pick(v)); stars[i-1] = b;
            LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, UiHelper.dp(this, 46), 1); bp.rightMargin = UiHelper.dp(this, 6); row.addView(b, bp); }
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2); rp.topMargin = UiHelper.dp(this, 8); root.addView(row, rp);
        root.addView(UiHelper.text(this, "写评论", 16, true, 0xFF212121));
        commentInput = new EditText(this); commentInput.setHint("写下你的使用体验…"); commentInput.setSingleLine(false); commentInput.setMinLines(4); commentInput.setBackgroundColor(0xFFF5F5F5);
        LinearLayout.LayoutParams cip = new LinearLayout.LayoutParams(-1, -2); cip.topMargin = UiHelper.dp(this, 8); root.addView(commentInput, cip);
        Button send = UiHelper.button(this, "发表", 0xFF1E88E5, x -> submit());
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 46)); sp.topMargin = UiHelper.dp(this, 16);
        root.addView(send, sp); setContentView(root);
        android.content.SharedPreferences dp2 = getSharedPreferences("drafts", 0);
        String draft = dp2.getString("rate_" + draftKey(), ""); if (!draft.isEmpty()) commentInput.setText(draft);
    }

    private String draftKey() { android.content.SharedPreferences sp2 = getSharedPreferences("tanxin_market", 0); return sp2.getString("account", "") + "_" + appId; }
    /**
     * Stores the rating and colours buttons below index v orange and the rest grey: pick(3)
     * colours stars[0..2] orange and stars[3..4] grey.
     */
    private void pick(int v) { selected = v; for (int i = 0; i < 5; i++) stars[i].setBackgroundColor(i < v ? 0xFFFB8C00 : 0xFFBDBDBD); }

    private void submit() {
        if (selected <= 0) { UiHelper.toast(this, "请先选择评分"); return; }
        String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) { UiHelper.toast(this, "评论不能为空"); return; }
        // The rating is sent only after the comment succeeds, so a rating failure leaves the
        // comment posted and the draft still saved.
        Api.comment(this, appId, text, new Api.Callback() {
            @Override
            public void onSuccess(JSONObject d) {
                Api.rate(RateCommentActivity.this, appId, selected, new Api.Callback() {
                    @Override
                    public void onSuccess(JSONObject d2) { runOnUiThread(() -> {
                        // The draft is removed only here, after both the comment and the rating
                        // calls have succeeded.
                        getSharedPreferences("drafts", 0).edit().remove("rate_" + draftKey()).apply();
                        UiHelper.toast(RateCommentActivity.this, "发表成功"); finish(); }); }
                    @Override
                    public void onError(String m) { runOnUiThread(() -> UiHelper.toast(RateCommentActivity.this, m)); }
                }); }
            @Override
            public void onError(String m) { runOnUiThread(() -> UiHelper.toast(RateCommentActivity.this, m)); }
        });
    }

    @Override
    public void onBackPressed() {
        // With non-empty text a dialog replaces the default back handling; both buttons finish the
        // activity, but only 保存 writes the trimmed text under the draft key.
        String text = commentInput.getText().toString().trim();
        if (!text.isEmpty()) { new AlertDialog.Builder(this).setTitle("保存草稿").setMessage("输入内容尚未发表，是否保存为草稿？")
                .setPositiveButton("保存", (dlg, w) -> { getSharedPreferences("drafts", 0).edit().putString("rate_" + draftKey(), text).apply(); finish(); })
                .setNegativeButton("放弃", (dlg, w) -> finish()).show(); }
        else super.onBackPressed();
    }
}
