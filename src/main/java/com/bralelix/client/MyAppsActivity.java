/*
 * Lists apps in one of two modes, using a search box and a two-button tab row inserted above a
 * RecyclerView. Mode 0 shows locally installed non-system packages, read into the
 * installedPackages cache. Any other mode shows entries held in apps, for which loadApps requests
 * the admin endpoint. filterApps rebuilds filtered from scratch out of the active source and the
 * query, then notifies the adapter.
 */
package com.bralelix.client;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.TabSwitchListener;
import app.ui.MyAppsResultHandler;
import app.ui.ActionTextWatcher;
import app.ui.MultiListAdapter;
import app.ui.ApiClient;

import java.util.Locale;

import org.json.JSONObject;

public class MyAppsActivity extends BaseActivity {
    public static final int INITIAL_MODE = 0;

    /**
     * Starts in mode 1, which matches the bold styling given to the uploaded-apps tab in onCreate.
     */
    public int mode = 1;
    /**
     * These are raw lists. apps holds JSONObject entries and installedPackages holds PackageInfo,
     * as the casts in filterApps expect, and filtered receives JSONObject items in both modes.
     */
    public final java.util.ArrayList apps = new java.util.ArrayList();
    public final java.util.ArrayList filtered = new java.util.ArrayList();
    public final java.util.ArrayList installedPackages = new java.util.ArrayList();
    public RecyclerView rv;
    public EditText searchInput;

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_simple_list);
        AppHelpers.showGuide(this, "myapps", true);
        setTitle("我的应用");

        rv = findViewById(R.id.recycler);

        // search input
        searchInput = new EditText(this);
        searchInput.setHint("搜索应用名称或 slug");
        searchInput.setSingleLine(true);
        int pad8 = (int)(12 * getResources().getDisplayMetrics().density);
        // 12 dp of padding horizontally and 6 dp vertically.
        searchInput.setPadding(pad8, pad8 / 2, pad8, pad8 / 2);
        ((ViewGroup) rv.getParent()).addView(searchInput, 0);
        // The search box and the tab row go to positions 0 and 1 of the list's parent, ahead of
        // its existing children; the watcher is created with code 5.
        searchInput.addTextChangedListener(new ActionTextWatcher(this, 5));

        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        Button bLocal = new Button(this, null, android.R.attr.buttonBarButtonStyle);
        Button bMine = new Button(this, null, android.R.attr.buttonBarButtonStyle);
        bLocal.setText("本地应用");
        bMine.setText("我上传的应用");
        // Each listener gets the pressed button, the other button, and the mode index that button
        // stands for.
        bLocal.setOnClickListener(new TabSwitchListener(this, bLocal, bMine, 0));
        bMine.setOnClickListener(new TabSwitchListener(this, bMine, bLocal, 1));
        tabs.addView(bLocal, new LinearLayout.LayoutParams(0, -2, 1));
        tabs.addView(bMine, new LinearLayout.LayoutParams(0, -2, 1));
        ((ViewGroup) rv.getParent()).addView(tabs, 1);

        bMine.setTypeface(null, android.graphics.Typeface.BOLD);
        bLocal.setTypeface(null, android.graphics.Typeface.NORMAL);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new MultiListAdapter(4, this));

        loadApps();
    }

    public final void loadApps() {
        MyAppsResultHandler cb = new MyAppsResultHandler(this, 0);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(
            ApiClient.base + "/api/admin/apps")
            .build(), cb);
    }

    public final void filterApps(String q) {
        filtered.clear();
        if (mode == 0) {
            // 本地应用模式
            if (installedPackages.isEmpty()) {
                installedPackages.clear();
                try {
                    for (PackageInfo p : getPackageManager().getInstalledPackages(0)) {
                        if ((p.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                        installedPackages.add(p);
                    }
                } catch (Exception e) {}
            }
            // Locale.ROOT keeps case folding the same whatever the device language, so matching
            // does not depend on locale rules.
            String lower = q.toLowerCase(Locale.ROOT);
            for (Object o : installedPackages) {
                PackageInfo p = (PackageInfo) o;
                String label = String.valueOf(p.applicationInfo.loadLabel(getPackageManager()));
                // With an empty query every cached package passes; otherwise the label or the
                // package name must contain the lowercased query.
                if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(lower)
                    && !p.packageName.toLowerCase(Locale.ROOT).contains(lower)) continue;
                try {
                    JSONObject item = new JSONObject();
                    // "__local" marks entries built from device packages; a null versionName is
                    // stored as an empty string.
                    item.put("__local", true); item.put("name", label);
                    item.put("pkg", p.packageName);
                    item.put("ver", p.versionName != null ? p.versionName : "");
                    filtered.add(item);
                } catch (Exception e) {}
            }
            // The adapter is notified only if one is set, since filtered is rebuilt in place.
            if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
        } else {
            // 线上应用模式
            if (q.isEmpty()) {
                // An empty query copies every app; otherwise the name or the slug must contain the
                // lowercased query.
                filtered.addAll(apps);
            } else {
                String lower = q.toLowerCase(Locale.ROOT);
                for (Object o : apps) {
                    JSONObject a = (JSONObject) o;
                    if (a.optString("name").toLowerCase(Locale.ROOT).contains(lower)
                        || a.optString("slug").toLowerCase(Locale.ROOT).contains(lower)) {
                        filtered.add(a);
                    }
                }
            }
            if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
        }
    }
}
