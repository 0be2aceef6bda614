/*
 * Lists the apps of the category named in the intent's 'category' extra, which also becomes the
 * screen title. The adapter and the ApiClient request each get their own CategoryAppsCallback
 * bound to this activity.
 */
package com.bralelix.client;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ApiClient;
import app.ui.CategoryAppsCallback;
import app.ui.UploadAdapter;

public class CategoryAppsActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public UploadAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_apps);
        setTitle(getIntent().getStringExtra("category"));
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UploadAdapter(new CategoryAppsCallback(this));
        recycler.setAdapter(adapter);
        ApiClient.listApps(getIntent().getStringExtra("category"), null, new CategoryAppsCallback(this));
    }
}
