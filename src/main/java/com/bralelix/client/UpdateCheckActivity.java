/*
 * Update screen that posts the list of installed packages to /api/check-updates and passes the
 * reply to ResponseHandler. It then shows one row per AppFormData and follows that row's download
 * through DownloadService until the new version is installed. Rows are kept in itemViews by
 * package name so refreshUpdateRow can redraw one in place. onResume redraws every row, and a
 * receiver for DOWNLOAD_CHANGED stays registered while the activity lives. The static helpers
 * count available updates without any UI and keep a per-package ignore list in the "applink"
 * preferences.
 */
package com.bralelix.client;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.AlertDialogBuilder;
import base.BaseActivity;
import base.Dispatcher;

import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import results.DownloadResult;


import app.ui.AdminDialogClickListener;
import app.ui.ApiClient;
import app.ui.AppActionClickListener;
import app.ui.AppFormData;
import common.DownloadItem;
import app.ui.ResponseHandler;
import app.ui.UpdateCheckClickListener;
import app.ui.UpdateCheckClickListener2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCheckActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it reports whether this screen currently
     * exists. volatile makes the write visible across threads.
     */
    public static volatile boolean active = false;

    public DownloadResult pendingInstall = null;
    public boolean awaitingInstallPermission = false;

    public final ArrayList<AppFormData> updateItems = new ArrayList<>();
    public final java.util.HashMap<String, View> itemViews = new java.util.HashMap<>();

    /**
     * Registered in onResume and unregistered only in onDestroy; receiverRegistered prevents
     * registering it twice.
     */
    public final Dispatcher downloadReceiver =
            new Dispatcher(3, this);
    public boolean receiverRegistered = false;
    /**
     * Slugs whose finished download has already been passed to startInstall. onResume skips them,
     * so the install prompt appears once per slug.
     */
    public final java.util.HashSet<String> handledPackages = new java.util.HashSet<>();
    public int counter = 0;

    /**
     * Blocking: execute() runs on the calling thread, so this must not be called from the main
     * thread. Returns -1 for a non-2xx reply or any exception, including a body that is not a JSON
     * array. Otherwise returns the number of installed, non-ignored packages that have a newer
     * server version.
     */
    public static int countAvailableUpdates(android.content.Context ctx) {
        try {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
                    .build();
            okhttp3.Request req = new okhttp3.Request.Builder()
                    .url(ApiClient.base + "/api/apps")
                    .get().build();
            okhttp3.Response res = client.newCall(req).execute();
            String body = res.body() != null ? res.body().string() : "";
            res.close();
            if (!res.isSuccessful()) return -1;
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            org.json.JSONArray apps = new org.json.JSONArray(body);
            int count = 0;
            for (int i = 0; i < apps.length(); i++) {
                org.json.JSONObject obj = apps.getJSONObject(i);
                org.json.JSONArray versions = obj.optJSONArray("versions");
                if (versions == null || versions.length() == 0) continue;
                // Versions of each app are reduced to one newest entry per packageName;
                // LinkedHashMap keeps the order in which packages were first seen.
                java.util.Map<String, Long> latestBuild = new java.util.LinkedHashMap<>();
                java.util.Map<String, String> latestVer = new java.util.HashMap<>();
                for (int j = 0; j < versions.length(); j++) {
                    org.json.JSONObject v = versions.getJSONObject(j);
                    String pkg = v.isNull("packageName") ? null
                            : v.optString("packageName", null);
                    if (pkg == null || pkg.isEmpty()) continue;
                    long build;
                    try {
                        // An empty or non-numeric buildNumber becomes -1, marking the entry as
                        // having no usable build.
                        build = Long.parseLong(v.optString("buildNumber", "").trim());
                    } catch (Exception ignored) { build = -1L; }
                    String vn = v.optString("version", "");
                    Long knownBuild = latestBuild.get(pkg);
                    String knownVn = latestVer.get(pkg);
                    // Two usable builds compare numerically. An unusable build compares version
                    // names with String.compareTo, which is lexicographic. In every other case the
                    // entry replaces the stored one, including the first entry for a package. For
                    // builds 5 then 7, 5 is stored and then replaced since 7 > 5; a later build 3
                    // is rejected.
                    boolean newer = (build >= 0 && knownBuild != null
                            && knownBuild >= 0) ? build > knownBuild
                            : (build < 0 && knownVn != null) ? vn.compareTo(knownVn) > 0
                            : true;
                    if (newer) {
                        // Long.MIN_VALUE is stored for a missing build, so later comparisons treat
                        // the entry as unusable.
                        latestBuild.put(pkg, build < 0 ? Long.MIN_VALUE : build);
                        latestVer.put(pkg, vn);
                    }
                }
                for (java.util.Map.Entry<String, Long> entry : latestBuild.entrySet()) {
                    String pkg = entry.getKey();
                    long remoteBuild = entry.getValue();
                    String remoteVersionName = latestVer.get(pkg);
                    android.content.pm.PackageInfo info;
                    try {
                        // Packages that are not installed throw here and are skipped.
                        info = pm.getPackageInfo(pkg, 0);
                    } catch (Exception e) {
                        continue;
                    }
                    boolean updateAvailable;
                    // With a stored build, an update means the server build exceeds the installed
                    // version code, for example 12 against 10. Without one, any difference in
                    // version name counts, whether higher or lower.
                    if (remoteBuild > Long.MIN_VALUE && remoteBuild >= 0) {
                        updateAvailable = remoteBuild > info.getLongVersionCode();
                    } else if (remoteVersionName != null) {
                        updateAvailable = !remoteVersionName.equals(info.versionName);
                    } else {
                        updateAvailable = false;
                    }
                    if (updateAvailable && !isUpdateIgnored(ctx, pkg)) count++;
                }
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Null or empty names, and the app's own package, are never reported as ignored.
     */
    public static boolean isUpdateIgnored(android.content.Context ctx, String pkg) {
        if (pkg == null || pkg.isEmpty()) return false;
        if (ctx.getPackageName().equals(pkg)) return false;
        android.content.SharedPreferences sp = ctx.getSharedPreferences(
                "applink", MODE_PRIVATE);
        Set<String> set = sp.getStringSet("ignored_updates", new HashSet<>());
        return set.contains(pkg);
    }

    public static void setUpdateIgnored(BaseActivity ctx, String pkg, boolean ignored) {
        if (pkg == null || pkg.isEmpty()) return;
        if (ctx.getPackageName().equals(pkg)) return;
        android.content.SharedPreferences sp = ctx.getSharedPreferences(
                "applink", MODE_PRIVATE);
        // The set is copied before it is changed, because a set returned by getStringSet must not
        // be modified in place.
        Set<String> set = new HashSet<>(sp.getStringSet(
                "ignored_updates", new HashSet<>()));
        if (ignored) set.add(pkg); else set.remove(pkg);
        sp.edit().putStringSet("ignored_updates", set).apply();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_check);
        active = true;
        AppHelpers.showGuide(this, "update", true);
        findViewById(R.id.btn_back).setOnClickListener(new UpdateCheckClickListener(this, 0));
        findViewById(R.id.btn_update_all).setOnClickListener(new UpdateCheckClickListener(this, 1));
        findViewById(R.id.btn_manage_updates).setOnClickListener(new UpdateCheckClickListener(this, 2));
        LinearLayout updateList = findViewById(R.id.update_list);
        updateList.removeAllViews();
        updateItems.clear();
        android.content.pm.PackageManager pm2 = getPackageManager();
        java.util.List<android.content.pm.PackageInfo> allApps = pm2.getInstalledPackages(0);
        // Each installed package goes in as {"pkg", "build"} with its long version code, and the
        // array is sent as {"installed": [...]}. If building the JSON fails, an empty list is sent
        // instead.
        JSONArray installed = new JSONArray();
        for (android.content.pm.PackageInfo pi : allApps) {
            try {
                JSONObject item = new JSONObject();
                item.put("pkg", pi.packageName);
                item.put("build", pi.getLongVersionCode());
                installed.put(item);
            } catch (Exception ignored) {}
        }
        okhttp3.MediaType JSON2 = okhttp3.MediaType.parse("application/json; charset=utf-8");
        String jsonBody;
        try { jsonBody = new JSONObject().put("installed", installed).toString(); }
        catch (Exception e) { jsonBody = "{\"installed\":[]}"; }
        okhttp3.Request req2 = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/check-updates").post(okhttp3.RequestBody.create(JSON2, jsonBody)).build();
        // enqueue runs the call asynchronously, and ResponseHandler receives the reply together
        // with pm2.
        ApiClient.httpClient.newCall(req2).enqueue(new ResponseHandler(this, pm2, 5));
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            // Wrapped because unregistering a receiver that is not registered throws.
            try { unregisterReceiver(downloadReceiver); } catch (Exception ignored) {}
            receiverRegistered = false;
        }
        active = false;
    }

    @Override public final void onResume() {
        super.onResume();
        if (updateItems != null) {
            // Rows already handled are skipped, and so are tasks in state 0 or 1. Otherwise status
            // 2 marks the slug handled before startInstall, so a later resume will not prompt
            // again.
            for (AppFormData item : updateItems) {
                if (handledPackages.contains(item.slug)) continue;
                boolean stillDownloading;
                // The shared task map is read while holding DownloadService.lock.
                synchronized (DownloadService.lock) {
                    DownloadItem task = DownloadService.tasks.get(item.slug);
                    stillDownloading = task != null && (task.state == 0 || task.state == 1);
                }
                if (stillDownloading) continue;
                int status = DownloadService.getStatus(item.slug);
                if (status == 2) {
                    handledPackages.add(item.slug);
                    startInstall(item);
                }
            }
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter("com.raltenia.ysc.DOWNLOAD_CHANGED");
            // From API 33 a receiver registered at run time must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
            if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(downloadReceiver, filter, RECEIVER_NOT_EXPORTED); else registerReceiver(downloadReceiver, filter);
            receiverRegistered = true;
        }
        // Iterates over a copy, so a change to updateItems during the loop does not break the
        // iteration.
        for (AppFormData item : new ArrayList<>(updateItems)) {
            refreshUpdateRow(item);
        }
        // Once the user comes back with install permission granted, the pending state is cleared.
        // The install itself is not restarted here.
        if (awaitingInstallPermission && pendingInstall != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()) {
            awaitingInstallPermission = false;
            pendingInstall = null;
        }
    }

    /**
     * The name, meta line and button open different actions, through UpdateCheckClickListener2
     * codes 1, 2 and 3. The meta text shows item.filePath as the installed side and
     * item.description as the latest. Only rows that have a packageName go into itemViews, so
     * refreshUpdateRow ignores the rest.
     */
    public final void addUpdateRow(AppFormData item) {
        LinearLayout updateList = findViewById(R.id.update_list);
        View row = getLayoutInflater().inflate(R.layout.item_update, updateList, false);
        TextView tvName = row.findViewById(R.id.tv_update_name);
        tvName.setText(item.title);
        tvName.setTextColor(0xFF1A73E8);
        tvName.setOnClickListener(new UpdateCheckClickListener2(this, item, 1));
        TextView tvMeta = row.findViewById(R.id.tv_update_meta);
        tvMeta.setText("已装 " + item.filePath + " → 最新 " + item.description + "（点此看更新日志）");
        tvMeta.setOnClickListener(new UpdateCheckClickListener2(this, item, 2));
        Button btnUpdate = row.findViewById(R.id.btn_update_one);
        btnUpdate.setOnClickListener(new UpdateCheckClickListener2(this, item, 3));
        updateList.addView(row);
        if (item.packageName != null) itemViews.put(item.packageName, row);
        refreshUpdateRow(item);
    }

    public final void startInstall(AppFormData item) {
        // Only the first task in the snapshot whose slug matches and that has a file path is used,
        // after which the method returns. With no such task, nothing happens.
        ArrayList<DownloadItem> tasks = DownloadService.snapshotTasks();
        for (DownloadItem t : tasks) {
            if (!t.slug.equals(item.slug) || t.filePath == null) continue;
            final String localPath = t.filePath;
            DownloadResult result = new DownloadResult(9);
            // From Android 8.0, installing needs the per-app unknown-sources grant. Without it a
            // dialog is shown, and awaitingInstallPermission is set so that onResume can clear the
            // state after the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !getPackageManager().canRequestPackageInstalls()) {
                awaitingInstallPermission = true;
                AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                dialog.setTitle("需要安装权限");
                dialog.setMessage("安装应用需要允许「AppLink」安装未知应用。");
                dialog.setPositiveButton("去设置", new AdminDialogClickListener(this, 16, result));
                dialog.setNegativeButton("拒绝", new AppActionClickListener(this, localPath, result, 8));
                dialog.show();
            } else {
                try {
                    // The file is exposed through FileProvider with authority packageName +
                    // ".fileprovider", and the read grant lets the installer open the content URI.
                    // A path outside the provider's configured roots throws and ends in the toast
                    // below.
                    android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new java.io.File(localPath));
                    Intent ii = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    ii.setData(uri);
                    ii.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(ii);
                } catch (Exception e) {
                    Toast.makeText(UpdateCheckActivity.this, "无法启动安装: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
    }

    public final void refreshUpdateRow(AppFormData item) {
        // Rows are looked up by packageName, so an item without one, or without a row yet, is
        // skipped.
        View row = item.packageName != null ? itemViews.get(item.packageName) : null;
        if (row == null) return;

        // 安装态单独处理
        if (item.packageName != null
                && item.updatedAt > 0) {
            try {
                long installed2 = getPackageManager().getPackageInfo(item.packageName, 0).getLongVersionCode();
                if (installed2 >= item.updatedAt) {
                    Button btn2 = row.findViewById(R.id.btn_update_one);
                    ProgressBar pb2 = row.findViewById(R.id.pb_update);
                    TextView tvMeta2 = row.findViewById(R.id.tv_update_meta);
                    btn2.setText("已完成"); btn2.setEnabled(false);
                    pb2.setVisibility(View.GONE);
                    tvMeta2.setText("已安装 " + item.description + "（更新完成）");
                    DownloadService.removeTask(this, item.slug, false);
                    return;
                }
            } catch (Exception ignored) {}
        }

        Button btn = row.findViewById(R.id.btn_update_one);
        ProgressBar pb = row.findViewById(R.id.pb_update);
        TextView tvMeta = row.findViewById(R.id.tv_update_meta);
        long[] prog = DownloadService.getProgress(item.slug);
        // With no progress data, status 2 shows the row as ready to install, 3 as retry, and
        // anything else as update. Only status 2 swaps in a new click listener; the other states
        // keep whatever listener the button already has.
        if (prog == null) {
            int st = DownloadService.getStatus(item.slug);
            if (st == 2) {
                btn.setText("安装"); btn.setEnabled(true);
                btn.setOnClickListener(new UpdateCheckClickListener2(this, item, 0));
                tvMeta.setText("已装 " + item.filePath + " → 最新 " + item.description + "（已下载，点击安装）");
                pb.setVisibility(View.GONE);
            } else if (st == 3) {
                btn.setText("重试"); btn.setEnabled(true);
                tvMeta.setText("已装 " + item.filePath + " → 最新 " + item.description + "（点此看更新日志）");
                pb.setVisibility(View.GONE);
            } else {
                btn.setText("更新"); btn.setEnabled(true);
                tvMeta.setText("已装 " + item.filePath + " → 最新 " + item.description + "（点此看更新日志）");
                pb.setVisibility(View.GONE);
            }
            return;
        }
        // A value of 1 in prog[2] shows an active download; any other value shows the row as
        // queued.
        if (prog[2] == 1) {
            btn.setText("下载中"); btn.setEnabled(false);
            pb.setVisibility(View.VISIBLE);
            // prog[0] and prog[1] are the bytes done and the total bytes. For 5242880 of 10485760
            // the bar is set to 50 and the text reads 50% (5.0MB/10.0MB). The multiply uses long
            // arithmetic so large files do not overflow before the division. A total of 0 switches
            // to an indeterminate bar instead.
            if (prog[1] > 0) {
                pb.setIndeterminate(false);
                pb.setProgress((int)(prog[0] * 100L / prog[1]));
                tvMeta.setText(String.format("下载中 %.0f%%（%.1fMB/%.1fMB）",
                        (prog[0] * 100.0 / prog[1]), prog[0] / 1048576.0, prog[1] / 1048576.0));
            } else {
                pb.setIndeterminate(true);
                tvMeta.setText("下载中…");
            }
        } else {
            btn.setText("等待中"); btn.setEnabled(false);
            pb.setVisibility(View.GONE);
            tvMeta.setText("排队等待下载…");
        }
    }
}
