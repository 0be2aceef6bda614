/*
 * Search screen that either opens the query in BrowserActivity when it looks like a web address,
 * or runs an app search and a user search through ApiClient, with filterType choosing which of the
 * two run. Past queries are stored as a JSON array string under "list" in the "search_history"
 * preferences. performSearch updates them through loadHistory and saveHistory, and
 * refreshHistoryView rebuilds the chip row from them. onCreate must bind historyPrefs and the
 * views before any of these methods run, because each one reads those fields directly.
 */
package com.bralelix.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import callback.ChangelogCallback;

import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import app.ui.ActionTextWatcher;
import app.ui.ApiClient;
import app.ui.ClickDispatcher;
import app.ui.SearchCallback;
import app.ui.SearchClickListener;
import app.ui.LoginDialogTask;
import app.ui.SearchEditorActionListener;
import app.ui.ActionLongClickListener;

import java.util.ArrayList;

import org.json.JSONArray;

import util.TextUtils2;

public class SearchActivity extends Activity {

    public EditText searchInput;
    public LinearLayout historyBox;
    public LinearLayout historyList;
    public LinearLayout guessBox;
    public LinearLayout guessList;
    public ListView resultList;
    public TextView resultTitle;
    public SharedPreferences historyPrefs;

    public TextView userChip;

    public TextView allChip;

    public TextView appChip;
    /**
     * Holds one of "all", "user" or "app". updateChipStyles highlights the chip whose type string
     * equals it, and performSearch skips whichever request the filter excludes.
     */
    public String filterType = "all";

    /**
     * Walks two parallel arrays, so chips[i] is styled for types[i]. Each call builds a fresh
     * rounded GradientDrawable per chip: the selected chip gets a blue fill, blue bold text, and
     * the others grey and normal. A chip that is still null makes this throw, so it must run only
     * after onCreate binds all three.
     */
    public final void updateChipStyles() {
        TextView[] chips = {allChip, userChip, appChip};
        String[] types = {"all", "user", "app"};

        for (int i = 0; i < chips.length; i++) {
            TextView chip = chips[i];
            boolean selected = types[i].equals(filterType);
            android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
            shape.setCornerRadius(40f);
            shape.setColor(selected ? 0xFFE8F0FE : 0xFFF1F3F4);
            chip.setBackground(shape);
            chip.setTextColor(selected ? 0xFF1A73E8 : 0xFF5F6368);
            chip.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    public final void performSearch() {
        String q = TextUtils2.textOf(searchInput);
        // Empty input only shows a toast and records nothing in history.
        if (q.isEmpty()) {
            Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        // 优先判断：带协议或裸域名（domain.tld 格式，无空格）→ 直接打开浏览器
        boolean looksLikeUrl = q.matches("(?i)^https?://.*") ||
            (q.contains(".") && !q.contains(" ")
                && q.substring(q.lastIndexOf(".")).length() >= 2
                && q.substring(q.lastIndexOf(".") + 1).matches("[a-zA-Z]{2,}"));
        if (looksLikeUrl) {
            String url = q.matches("(?i)^https?://.*") ? q : "https://" + q;
            Intent bi = new Intent(this, BrowserActivity.class);
            bi.putExtra("url",   url);
            bi.putExtra("title", "搜索：" + q);
            startActivity(bi);
            return;
        }

        // The keyboard is hidden only on the search path, not when a URL is opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        // 更新历史
        ArrayList<String> hist = loadHistory();
        // Removing before inserting moves a repeated query to the front instead of duplicating it.
        // The cap then keeps 20 entries, so adding a 21st drops the oldest.
        hist.remove(q); hist.add(0, q);
        if (hist.size() > 20) hist.subList(20, hist.size()).clear();
        saveHistory(hist);
        refreshHistoryView();

        resultTitle.setVisibility(View.VISIBLE);
        resultTitle.setText("搜索结果");

        // The result lists and the single-element done flags are shared by both SearchCallback
        // instances and mergeAndShow. The arrays let the callbacks flip a flag in place.
        ArrayList results = new ArrayList<>();
        ArrayList userResults = new ArrayList<>();
        boolean[] apiDone = {false};
        boolean[] userDone = {false};

        LoginDialogTask mergeAndShow = new LoginDialogTask(this, apiDone, userDone, results, userResults, 2);

        // When the filter is "user" no app request is sent and apiDone is set true at once; "app"
        // does the same for userDone. Only the flags for requests actually made start out false.
        if (!"user".equals(filterType)) {
            ApiClient.listApps("all", q, new SearchCallback(this, results, userResults, apiDone, mergeAndShow, 0));
        } else {
            apiDone[0] = true;
        }

        if (!"app".equals(filterType)) {
            ApiClient.searchUsers(q, new SearchCallback(this, results, userResults, userDone, mergeAndShow, 1));
        } else {
            userDone[0] = true;
        }
    }

    public final TextView createHistoryChip(String text) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextSize(14);
        t.setPadding(28, 16, 28, 16);
        t.setBackgroundResource(R.drawable.chip_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 4, 0, 10);
        t.setLayoutParams(lp);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * A missing key reads as "[]" and gives an empty list. Malformed JSON is swallowed, keeping
     * whatever entries were read before the failure.
     */
    public final ArrayList<String> loadHistory() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray p = new JSONArray(historyPrefs.getString("list", "[]"));
            for (int i = 0; i < p.length(); i++) list.add(p.getString(i));
        } catch (Exception ignored) {}
        return list;
    }

    /**
     * The whole history box is hidden when the list is empty. Each chip passes its own query
     * string to its click and long-click listeners.
     */
    public final void refreshHistoryView() {
        ArrayList<String> list = loadHistory();
        historyList.removeAllViews();
        historyBox.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        for (String s : list) {
            TextView t = createHistoryChip(s);
            t.setOnClickListener(new ClickDispatcher(this, 22, s));
            t.setOnLongClickListener(new ActionLongClickListener(this, 6, s));
            historyList.addView(t);
        }
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so the
     * loadHistory call in refreshHistoryView right after sees the new list.
     */
    public final void saveHistory(ArrayList<String> list) {
        JSONArray a = new JSONArray();
        for (String s : list) a.put(s);
        historyPrefs.edit().putString("list", a.toString()).apply();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Bound first, because refreshHistoryView below reads it.
        historyPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
        searchInput  = findViewById(R.id.et_query);
        historyBox   = findViewById(R.id.box_history);
        historyList  = findViewById(R.id.history_list);
        guessBox     = findViewById(R.id.box_guess);
        guessList    = findViewById(R.id.guess_list);
        resultList   = findViewById(R.id.list_results);
        resultTitle  = findViewById(R.id.tv_result_title);

        findViewById(R.id.btn_do_search).setOnClickListener(new SearchClickListener(this, 0));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, 1));

        searchInput.addTextChangedListener(new ActionTextWatcher(this, 7));

        allChip = findViewById(R.id.chip_all);
        userChip = findViewById(R.id.chip_user);
        appChip = findViewById(R.id.chip_app);

        // One listener instance serves all three filter chips.
        SearchClickListener chipListener = new SearchClickListener(this, 1);

        allChip.setOnClickListener(chipListener);
        userChip.setOnClickListener(chipListener);
        appChip.setOnClickListener(chipListener);
        updateChipStyles();
        AppHelpers.showGuide(this, "search", true);

        refreshHistoryView();

        ApiClient.listApps("all", "", new ChangelogCallback(6, this));
    }
}
