/*
 * Admin screen that lists apps, each row with a checkbox showing whether the app fits the selected
 * tab. onCreate builds a search box, five tab buttons and a scrolling list, then calls loadApps.
 * loadApps sends an authenticated GET to the app-management endpoint and hands the reply to a
 * ManageResultCallback. filterApps redraws the list from the shared apps list, tabIndex and the
 * search text, and wires each checkbox to a ManageToggleListener bound to the tab key and that
 * app's JSON object.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActionTextWatcher;
import app.ui.ActivityClickListener;
import app.ui.ApiClient;
import app.ui.ManageResultCallback;
import app.ui.ManageToggleListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppManageActivity extends Activity {
    /**
     * Tab keys in button order, read by filterApps through tabIndex, so key t must line up with
     * label t in onCreate.
     */
    public static final String[] TABS = {"top", "recommend", "official", "dev", "violation"};

    public LinearLayout listContainer;
    /**
     * Holds app JSONObjects; filterApps casts each element and renders whatever the list holds at
     * call time.
     */
    public final ArrayList apps = new ArrayList();
    public int tabIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = {"置顶", "推荐", "官方", "开发者", "违规"};
        // The labels read top, recommended, official, developer and violation. The bound 5 matches
        // both arrays, and each button's listener is given its index t.
        for (int t = 0; t < 5; t++) {
            Button b = new Button(this, null, android.R.attr.buttonBarButtonStyle);
            b.setText(names[t]);
            tabs.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            b.setOnClickListener(new ActivityClickListener(this, t, 0));
        }

        ScrollView sv = new ScrollView(this);
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        sv.addView(listContainer);

        EditText search = new EditText(this);
        search.setHint("搜索应用名");
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -2);
        slp.setMargins(32, 16, 32, 16);
        root.addView(search, slp);

        search.addTextChangedListener(new ActionTextWatcher(this, 0));

        root.addView(tabs);
        root.addView(sv);
        setContentView(root);

        loadApps();
    }

    public final void loadApps() {
        ManageResultCallback cb = new ManageResultCallback(this, 0);
        // The Cookie header falls back to an empty string when no cookie is stored, so the header
        // is always sent.
        ApiClient.enqueueRequest(
            ApiClient.newGetRequest(ApiClient.base + "/api/admin/appmanage")
                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                .get().build(), cb);
    }

    public final void filterApps(String search) {
        // Every row is cleared first, so each call redraws the whole list instead of appending to
        // it.
        listContainer.removeAllViews();
        String tab = TABS[tabIndex];
        // A null search counts as empty and keeps every app. Otherwise matching ignores case and
        // checks name or slug, so the query 'Ma' keeps an app whose slug is 'mail'.
        String q = search == null ? "" : search.trim().toLowerCase();
        for (Object o : apps) {
            JSONObject a = (JSONObject) o;
            if (!q.isEmpty() && !a.optString("name").toLowerCase().contains(q)
                && !a.optString("slug").toLowerCase().contains(q)) continue;
            boolean checked;
            // Tag tabs use a substring test on the tags string, so tags 'top,recommend' gives
            // checked on both the top and the recommend tab. The dev tab reads isDeveloperApp, and
            // any other key tests the violation tag.
            switch (tab) {
                case "top":
                    checked = a.optString("tags").contains("top");
                    break;
                case "recommend":
                    checked = a.optString("tags").contains("recommend");
                    break;
                case "official":
                    checked = a.optString("tags").contains("official");
                    break;
                case "dev":
                    checked = a.optBoolean("isDeveloperApp");
                    break;
                default:
                    checked = a.optString("tags").contains("violation");
                    break;
            }
            String devName = a.optString("developerName");
            // The uploader is the nested user object's name, or blank when there is none. On the
            // dev tab the developer name is appended, or 'none' when it is empty.
            String uploader = "上传者:" + (a.optJSONObject("user") != null ? a.optJSONObject("user").optString("name") : "");
            if ("dev".equals(tab)) uploader += "  开发者:" + (devName.isEmpty() ? "无" : devName);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(32, 16, 32, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView label = new TextView(this);
            label.setText(a.optString("name") + "\n" + uploader);
            label.setTextSize(13);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            row.addView(label, llp);

            CheckBox cb = new CheckBox(this);
            // The saved state is applied before the toggle listener is attached, so showing it
            // does not fire a toggle.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checked);
            cb.setOnCheckedChangeListener(new ManageToggleListener(this, tab, a, cb));
            row.addView(cb);
            listContainer.addView(row);
        }
        // When no app matches, a single 'no apps' line replaces the empty list.
        if (listContainer.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("暂无应用");
            empty.setPadding(32, 32, 32, 32);
            listContainer.addView(empty);
        }
    }
}
