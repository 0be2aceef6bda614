/*
 * Lists the apps of one category with a live search box; in move mode it adds a submit button for
 * assigning apps. onCreate reads the category name and mode from the intent and inserts the search
 * row, plus the optional bottom bar, into the recycler's parent. It then requests the category's
 * apps through ApiClient with a CatAppsResultCallback. filterApps copies matching entries from
 * allApps into filteredApps and notifies the adapter.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ActionTextWatcher;
import app.ui.AdminClickListener;
import app.ui.ApiClient;
import app.ui.CatAppsResultCallback;
import app.ui.MultiListAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class CatAppsAdminActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public final HashSet selectedIds = new HashSet();
    public String categoryName;
    public boolean moveMode;
    public final ArrayList allApps = new ArrayList();
    public final ArrayList filteredApps = new ArrayList();
    public MultiListAdapter adapter;
    public EditText searchEdit;
    public Button submitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        categoryName = getIntent().getStringExtra("categoryName");
        // Move mode is on only when the mode extra equals 'move'; a missing extra gives false. The
        // title then ends either in a 'tick to categorize' note or in 'apps'.
        moveMode = "move".equals(getIntent().getStringExtra("mode"));
        setTitle("「" + categoryName + "」" + (moveMode ? " - 勾选归类" : "的应用"));

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayout parent = (LinearLayout) recycler.getParent();

        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setPadding(24, 16, 24, 8);
        searchEdit = new EditText(this);
        searchEdit.setHint("搜索应用");
        searchEdit.setSingleLine(true);
        searchEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        searchRow.addView(searchEdit);
        // Index 0 puts the search row above everything already in the recycler's parent.
        parent.addView(searchRow, 0);

        if (moveMode) {
            submitButton = new Button(this);
            submitButton.setText("提交归类");
            LinearLayout bottomBar = new LinearLayout(this);
            bottomBar.setOrientation(LinearLayout.HORIZONTAL);
            bottomBar.setGravity(Gravity.END);
            bottomBar.setPadding(24, 8, 24, 16);
            bottomBar.addView(submitButton, new LinearLayout.LayoutParams(-2, -2));
            // Index 1 places the bar directly under the search row inserted just before.
            parent.addView(bottomBar, 1);
            submitButton.setOnClickListener(new AdminClickListener(2, this));
        }

        searchEdit.addTextChangedListener(new ActionTextWatcher(this, 1));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiListAdapter(this);
        recycler.setAdapter(adapter);
        ApiClient.listApps(categoryName, null, new CatAppsResultCallback(this, 0));
    }

    public final void filterApps() {
        // Matching ignores case and checks name or slug, and an empty query copies all of allApps.
        // For example, 'cam' keeps an app with slug 'camera' whatever its name.
        String q = searchEdit.getText().toString().trim().toLowerCase();
        filteredApps.clear();
        for (Object o : allApps) {
            JSONObject a = (JSONObject) o;
            String name = a.optString("name").toLowerCase();
            String slug = a.optString("slug").toLowerCase();
            if (q.isEmpty() || name.contains(q) || slug.contains(q)) filteredApps.add(a);
        }
        adapter.notifyDataSetChanged();
    }
}
