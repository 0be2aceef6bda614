/*
 * Download manager screen with two tabs, finished (tabMode 0) and running (tabMode 1), whose list
 * refreshList rebuilds from scratch. It merges two sources: ".apk" files in the folder from
 * AppHelpers.downloadDir and task snapshots from DownloadService. Before drawing, it removes
 * state-2 tasks whose file is gone from that folder. Tasks in state 3 appear on the finished tab
 * after the files, and states 0 and 1 appear on the running tab. downloadReceiver is registered
 * for "com.raltenia.ysc.DOWNLOAD_CHANGED" in onResume and unregistered in onPause. onCreate must
 * look up the views before setTab(0) first calls refreshList.
 */
package com.bralelix.client;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import b0.DonationsCallback;


import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import base.Dispatcher;

import app.ui.DownloadClickListener;
import app.ui.StringPair2;
import common.DownloadItem;
import app.ui.ClickDispatcher;
import app.ui.ActionLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DownloadManagerActivity extends Activity {
  public static final int DEFAULT_VALUE = 0;

  public LinearLayout listLayout;
  public TextView doneTab;
  public TextView runningTab;

  public int tabMode = 0; // 0 finished, 1 running
  /**
   * Guards the register/unregister pair, since unregistering a receiver that is not registered
   * throws IllegalArgumentException.
   */
  public boolean receiverRegistered = false;
  /**
   * The same receiver instance must be passed to both registerReceiver and unregisterReceiver.
   */
  public final Dispatcher downloadReceiver = new Dispatcher(1, this);

  /**
   * Highlights the chosen tab in blue and greys the other, then redraws; the tab views and
   * listLayout must already be assigned.
   */
  public final void setTab(int mode) {
    tabMode = mode;
    doneTab.setTextColor(mode == 0 ? 0xFF1E88E5 : 0xFF888888);
    runningTab.setTextColor(mode == 1 ? 0xFF1E88E5 : 0xFF888888);
    refreshList();
  }

  /**
   * Lists only ".apk" files, matched case-insensitively, from the directory returned by AppHelpers.downloadDir, in
   * the order set by DonationsCallback(1). Any exception returns whatever was collected so far.
   */
  public final ArrayList<StringPair2> loadFinishedApks() {
    ArrayList<StringPair2> out = new ArrayList<>();
    try {
      File dir = AppHelpers.downloadDir(this);
      File[] files = dir.listFiles();
      if (files != null) {
        Arrays.sort(
            files,
            new DonationsCallback(1));
        for (File f : files) {
          String name = f.getName();
          if (name.toLowerCase().endsWith(".apk")) {
            StringPair2 apk = new StringPair2();
            apk.first = f.getAbsolutePath();
            String display = name;
            // Shortens "name-vVERSION.apk" to "name VERSION": for "app-v1.2.apk" idx is 3 and ext
            // is 8, giving "app 1.2". A name starting with "-v", or with no dot after "-v", keeps
            // its full file name.
            int idx = name.lastIndexOf("-v");
            int ext = name.lastIndexOf('.');
            if (idx > 0 && ext > idx) {
              String pkg = name.substring(0, idx);
              String ver = name.substring(idx + 2, ext);
              display = pkg + " " + ver;
            }
            apk.second = display;
            out.add(apk);
          }
        }
      }
    } catch (Exception ignored) {}
    return out;
  }

  public final void refreshList() {
    // Every call discards all rows and rebuilds them.
    listLayout.removeAllViews();
    int total = 0;

    // Sync running tasks with files: remove done tasks if file missing
    try {
      File dir = AppHelpers.downloadDir(this);
      File[] files = dir.listFiles();
      HashSet<String> existing = new HashSet<>();
      if (files != null) for (File f : files) existing.add(f.getName());
      // The snapshot is taken before removal, and a fresh one is taken below so removed tasks are
      // not drawn or counted. Errors here are swallowed so the list is still shown.
      ArrayList<DownloadItem> snapService = DownloadService.snapshotTasks();
      for (DownloadItem t : snapService) {
        if (t.state == 2
            && !existing.contains(t.fileName)) {
          DownloadService.removeTask(this, t.fileName, false);
        }
      }
    } catch (Exception ignored) {}

    // finished section
    List<StringPair2> apks = tabMode == 0 ? loadFinishedApks() : new ArrayList<>();
    // running section
    ArrayList<DownloadItem> snapshot = DownloadService.snapshotTasks();

    // compute counts for tabs
    int doneCount = 0, runningCount = 0;
    // On the running tab the folder is still scanned, only for the count. doneCount adds failed
    // tasks to the apk files, and runningCount counts every task whose state is neither 2 nor 3.
    // With 2 apks and task states 1, 0, 3, 2 the tabs read 3 and 2.
    doneCount += tabMode == 0 ? apks.size() : loadFinishedApks().size();
    for (DownloadItem t : snapshot) {
      if (t.state == 3) doneCount++;
      else if (t.state != 2) runningCount++;
    }
    doneTab.setText("已下载(" + doneCount + ")");
    runningTab.setText("下载中(" + runningCount + ")");

    for (final StringPair2 apk : apks) {
      total++;
      TextView tv = new TextView(this);
      tv.setTextSize(15);
      tv.setText(apk.second + "\n已下载，点击安装");
      tv.setTextColor(0xFF1E88E5);
      tv.setPadding(32, 24, 32, 24);
      // Tap and long press on a finished file both carry the same path/display pair.
      tv.setOnClickListener(new ClickDispatcher(this, 12, apk));
      tv.setOnLongClickListener(new ActionLongClickListener(this, 1, apk));
      listLayout.addView(tv);
    }

    for (final DownloadItem t : snapshot) {
      if (tabMode == 0) {
        // On the finished tab, failed tasks follow the apk rows; state 2 tasks are never drawn on
        // either tab.
        if (t.state != 3) continue; // done tab shows only failed
      } else {
        if (t.state != 0
            && t.state != 1) continue; // running tab shows only waiting and running
      }
      total++;
      LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.VERTICAL);
      row.setPadding(32, 24, 32, 24);
      TextView tv = new TextView(this);
      tv.setTextSize(15);
      if (t.state == 3) {
        tv.setText(t.title + "\n失败: " + t.error);
        tv.setTextColor(0xFFE53935);
      } else if (t.state == 1) {
        String progress = "";
        // Size text appears only when the total is known; 5 MiB of 20 MiB shows 25% and
        // "5.0MB/20.0MB".
        if (t.totalBytes > 0) {
          double percent = (double) t.bytesDone * 100.0 / (double) t.totalBytes;
          progress =
              String.format(
                  "下载中 %.0f%%（%.1fMB/%.1fMB）",
                  percent, t.bytesDone / (1024d * 1024d), t.totalBytes / (1024d * 1024d));
        } else progress = "下载中…";
        tv.setText(t.title + "\n" + progress);
      } else {
        tv.setText(t.title + "\n等待中…");
        tv.setTextColor(0xFF888888);
      }
      row.addView(tv);
      // The bar is added only for a running task of known size. Its value truncates, so 999 of
      // 1000 bytes gives 99.
      if (t.state == 1 && t.totalBytes > 0) {
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        int p = (int) (t.bytesDone * 100 / t.totalBytes);
        pb.setProgress(p);
        row.addView(pb);
      }
      row.setOnLongClickListener(new ActionLongClickListener(this, 2, t));
      listLayout.addView(row);
    }

    // The placeholder text depends on the current tab.
    if (total == 0) {
      TextView empty = new TextView(this);
      empty.setText(tabMode == 0 ? "暂无已下载" : "暂无下载任务");
      empty.setPadding(32, 32, 32, 32);
      listLayout.addView(empty);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_manager);
    AppHelpers.showGuide(this, "download", true);
    findViewById(R.id.btn_back).setOnClickListener(new DownloadClickListener(this, 0));
    TextView clear = (TextView) findViewById(R.id.btn_clear);
    clear.setOnClickListener(new DownloadClickListener(this, 1));
    doneTab = (TextView) findViewById(R.id.tab_done);
    runningTab = (TextView) findViewById(R.id.tab_running);
    doneTab.setOnClickListener(new DownloadClickListener(this, 2));
    runningTab.setOnClickListener(new DownloadClickListener(this, 3));
    listLayout = (LinearLayout) findViewById(R.id.dl_list);
    // Starts on the finished tab and performs the first refresh.
    setTab(0);
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (receiverRegistered) {
      unregisterReceiver(downloadReceiver);
      receiverRegistered = false;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (!receiverRegistered) {
      IntentFilter ifl = new IntentFilter("com.raltenia.ysc.DOWNLOAD_CHANGED");
      // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps other apps' broadcasts from
      // reaching this receiver; older releases use the two-argument form.
      if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(downloadReceiver, ifl, RECEIVER_NOT_EXPORTED); else registerReceiver(downloadReceiver, ifl);
      receiverRegistered = true;
    }
    // Redraws on every resume, because no broadcasts are received while the screen is paused.
    refreshList();
  }

}
