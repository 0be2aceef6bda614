/*
 * Builds a screen for managing per-category recommendation slots: the admin picks one category
 * from a radio list and one app from a searchable picker dialog, then adds the pair through
 * Api.adminCategoryRec. Below the form, listBox shows the current slots. load() first requests
 * announcements and, only if that succeeds, calls loadRecs(), which asks Api.rank for every
 * category and merges the replies into one array for render(). A successful add or remove calls
 * load() again, so the list is always rebuilt from fresh replies rather than edited in place.
 */
package com.raltenia.ysc.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类推荐位管理
 * 两步选择：1.分类  2.应用
 */
public class AdminRecActivity extends AppCompatActivity {
    /**
     * etAppId holds the chosen app id as text and, as its tag, the app name; it is not focusable,
     * so only the picker dialog fills it. listBox holds the slot cards that render() clears and
     * rebuilds.
     */
    private EditText etAppId, etCat;
    private LinearLayout listBox;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("分类推荐位");
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int p = UiHelper.dp(this, 16);
        root.setPadding(p, p, p, p);
        sv.addView(root, new ViewGroup.LayoutParams(-1, -2));
        setContentView(sv);

        LinearLayout card = UiHelper.card(this);
        card.addView(UiHelper.text(this, "选择分类", 13, false, 0xFF9E9E9E));
        LinearLayout catBox = new LinearLayout(this); catBox.setOrientation(LinearLayout.VERTICAL);
        // The same CatList.get(false) call is made again in loadRecs, so the radio buttons and the
        // merged list cover the same categories.
        String[] cats = CatList.get(false);
        final RadioButton[] rbs = new RadioButton[cats.length];
        for (int i = 0; i < cats.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(cats[i]); rb.setChecked(i==0);
            // The buttons are not in a RadioGroup, so this listener unchecks every button and
            // rechecks the clicked one to keep a single selection; index 0 starts checked.
            rb.setOnClickListener(v -> {
                for (RadioButton x : rbs) x.setChecked(false);
                rb.setChecked(true);
            });
            rbs[i] = rb; catBox.addView(rb);
        }
        card.addView(catBox);

        etAppId = new EditText(this); etAppId.setHint("点击选择应用"); etAppId.setFocusable(false);
        etAppId.setOnClickListener(v -> showAppPicker());
        card.addView(etAppId);
        Button add = UiHelper.button(this, "添加推荐位", 0xFF00897B, v -> {
            // cat takes the label of the first checked button and stays empty only if none is
            // checked.
            String cat = ""; for (int i=0;i<rbs.length;i++) if (rbs[i].isChecked()) { cat = cats[i]; break; }
            int appId = parseId(etAppId);
            // parseId returns 0 for empty or non-numeric text, so 0 means no app has been picked
            // yet.
            if (cat.isEmpty() || appId==0) { UiHelper.toast(this, "请选择分类并填写应用ID"); return; }
            Api.adminCategoryRec(this, cat, appId, new Api.Callback() {
                @Override public void onSuccess(JSONObject root) { runOnUiThread(() -> { UiHelper.toast(AdminRecActivity.this, "已添加"); load(); }); }
                @Override public void onError(String m) { runOnUiThread(() -> UiHelper.toast(AdminRecActivity.this, m)); }
            });
        });
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 46)); blp.topMargin = UiHelper.dp(this, 8);
        card.addView(add, blp);
        root.addView(card, UiHelper.cardLp(this));

        root.addView(UiHelper.text(this, "当前推荐位", 17, true, 0xFF212121));
        listBox = new LinearLayout(this); listBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(listBox);
        load();
    }

    private void showAppPicker() {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        EditText kw = new EditText(this); kw.setHint("输入关键字搜索"); root.addView(kw);
        LinearLayout sb = new LinearLayout(this); sb.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(this); sv.addView(sb);
        root.addView(sv, new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 320)));
        AlertDialog d = new AlertDialog.Builder(this).setTitle("选择应用").setView(root).setNegativeButton("取消", null).create();
        // The search is kept in a one-element Runnable array so the TextWatcher and the first call
        // below can run the same code; q captures the keyword each request was sent with.
        final Runnable[] load = { () -> { final String q = kw.getText().toString().trim(); Api.apps(q, "", "", 1, new Api.Callback() {
            @Override public void onSuccess(JSONObject r) { runOnUiThread(() -> {
                // A reply for an older keyword is dropped, so the results match the current text.
                if (!q.equals(kw.getText().toString().trim())) return;
                sb.removeAllViews();
                // Results are read from "list", falling back to "data"; a missing or empty array
                // shows a no-match placeholder instead of buttons.
                JSONArray a = r.optJSONArray("list"); if (a==null) a=r.optJSONArray("data");
                if (a==null||a.length()==0) { sb.addView(UiHelper.text(AdminRecActivity.this, "无匹配应用", 14, false, 0xFF9E9E9E)); return; }
                for (int i=0;i<a.length();i++) { JSONObject it=a.optJSONObject(i); if(it==null)continue;
                    final String label = "#"+it.optInt("id")+" "+it.optString("name");
                    Button b = UiHelper.button(AdminRecActivity.this, label, 0xFF455A64, v -> {
                        // Picking an app writes its id into etAppId, keeps the name as the tag and
                        // closes d, which was created before any search so this lambda can reach
                        // it.
                        etAppId.setText(String.valueOf(it.optInt("id"))); etAppId.setTag(it.optString("name")); d.dismiss(); });
                    sb.addView(b, new LinearLayout.LayoutParams(-1, UiHelper.dp(AdminRecActivity.this,44)));
                }
            }); }
            @Override public void onError(String m) { runOnUiThread(() -> UiHelper.toast(AdminRecActivity.this, m)); }
        }); }};
        // Every edit starts a new search with no delay; replies that come back for text no longer
        // in the box are dropped by the check above.
        kw.addTextChangedListener(new TextWatcher(){ public void beforeTextChanged(CharSequence s,int a,int b,int c){} public void onTextChanged(CharSequence s,int a,int b,int c){} public void afterTextChanged(Editable s){ load[0].run(); }});
        // The first search runs with the current, initially empty, keyword before the dialog is
        // shown.
        load[0].run(); d.show();
    }

    /**
     * For example " 42 " gives 42, while "" or "abc" make parseInt throw and give 0.
     */
    private int parseId(EditText e) { try { return Integer.parseInt(e.getText().toString().trim()); } catch (Exception ex) { return 0; } }

    /**
     * Only a successful announcements reply goes on to loadRecs; on error a toast is shown and the
     * current list stays as it is.
     */
    private void load() {
        Api.announcements(new Api.Callback() {
            @Override public void onSuccess(JSONObject r) { loadRecs(); }
            @Override public void onError(String m) { runOnUiThread(() -> UiHelper.toast(AdminRecActivity.this, m)); }
        });
    }

    private void loadRecs() {
        // 聚合所有分类的推荐位为单列表
        final JSONArray all = new JSONArray();
        String[] cats = CatList.get(false);
        // pending counts the rank requests still outstanding; each success or error decrements it,
        // and whichever reply brings it to zero renders. With three categories, two successes and
        // one error still render after the third reply. An empty category list sends no request,
        // so render is never called.
        final int[] pending = {cats.length};
        for (String cat : cats) {
            Api.rank(cat, new Api.Callback() {
                @Override public void onSuccess(JSONObject r) {
                    // Only object entries under "list" are appended; the category they came from
                    // is not stored with them.
                    JSONArray a = r.optJSONArray("list"); if (a!=null) for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o!=null) all.put(o); }
                    if(--pending[0]==0) runOnUiThread(() -> render(all));
                }
                @Override public void onError(String m) { if(--pending[0]==0) runOnUiThread(() -> render(all)); }
            });
        }
    }

    private void render(JSONArray arr) {
        listBox.removeAllViews();
        // An empty merged array, including the case where every request failed, shows the
        // placeholder.
        if (arr.length()==0) { listBox.addView(UiHelper.text(this, "暂无推荐位", 14, false, 0xFF9E9E9E)); return; }
        for (int i=0;i<arr.length();i++) {
            final JSONObject o = arr.optJSONObject(i); if (o==null) continue;
            LinearLayout card = UiHelper.card(this);
            card.addView(UiHelper.text(this, "#"+o.optInt("id")+" "+o.optString("name"), 15, true, 0xFF212121));
            Button del = UiHelper.button(this, "移除推荐位", 0xFFE53935, v -> {
                // Removal sends only the app id, not a category, and runs only after the
                // confirmation dialog; success reloads the whole list through load().
                int appId = o.optInt("id");
                new androidx.appcompat.app.AlertDialog.Builder(this).setMessage("确定移除应用 "+appId+" 的推荐位？")
                    .setPositiveButton("移除", (d,w) -> Api.adminDeleteCategoryRec(this, appId, new Api.Callback() {
                        @Override public void onSuccess(JSONObject r) { runOnUiThread(() -> { UiHelper.toast(AdminRecActivity.this,"已移除"); load(); }); }
                        @Override public void onError(String m) { runOnUiThread(() -> UiHelper.toast(AdminRecActivity.this,m)); }
                    }))
                    .setNegativeButton("取消", null).show();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 42)); lp.topMargin = UiHelper.dp(this,8);
            card.addView(del, lp);
            listBox.addView(card, UiHelper.cardLp(this));
        }
    }
}
