/*
 * Shows the upload queue as a column of buttons in a scroll view, rebuilt from
 * UploadService.getActiveUploads each time the screen resumes. Each row carries its UploadTask as
 * its view tag. A tap opens a dialog whose two action buttons pass that task to an
 * UploadQueueClickListener together with the adapter and action code 0 or 1.
 */
package com.bralelix.client;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;

import app.ui.UploadAdapter;
import app.ui.UploadQueueClickListener;
import app.ui.UploadTask;

/** Mine → 上传中: the running upload and those waiting; a tap moves one first or cancels it. */
public class UploadQueueActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout list;
    public UploadAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("上传中");
        adapter = new UploadAdapter(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, so a density of 2.0 gives 32px of padding on every side.
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(p, p, p, p);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up tasks that were added, finished or cancelled while
        // another screen was in front.
        refreshQueue();
    }

    public final void refreshQueue() {
        // Old rows are removed first, so each refresh replaces the list instead of appending to
        // it.
        list.removeAllViews();
        if (UploadService.getActiveUploads().isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有正在上传的应用");
            list.addView(empty);
            return;
        }
        for (UploadTask task : UploadService.getActiveUploads()) {
            Button row = new Button(this);
            // Only the current upload that is not cancelled reads as running. A task that
            // startNext put back in the queue as urgent is still currentUpload but is cancelled,
            // so its queued entry reads as waiting.
            row.setText(task.appName + (task == UploadService.currentUpload && !task.cancelled ? "（上传中）" : "（等待中）"));
            row.setTag(task);
            row.setOnClickListener(this);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row built in refreshQueue has its task as the tag, so this cast holds for those
        // rows.
        UploadTask task = (UploadTask) v.getTag();
        new AlertDialog.Builder(this).setTitle(task.appName)
                .setPositiveButton("优先上传", new UploadQueueClickListener(adapter, task, 0))
                .setNegativeButton("取消上传", new UploadQueueClickListener(adapter, task, 1))
                .setNeutralButton("返回", null).show();
    }
}
