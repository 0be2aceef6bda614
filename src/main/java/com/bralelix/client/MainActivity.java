/*
 * Hosts one fragment container and a bottom navigation bar, and switches between a login fragment
 * and the Home or Mine tabs. onCreate sets up crash reporting, gives the stored agreement version
 * a default of 1, and requests the user agreement with a callback bound to this activity. Deep
 * links under the yunyan scheme and share codes found on the clipboard both lead to the app detail
 * screen. onNewIntent ignores deep links while started is false. showUpdateDialog reads its
 * download URL from versionJson.
 */
package com.bralelix.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.SingleArgTask;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltenia.ysc.R;

import base.AlertDialogBuilder;
import base.BaseActivity;
import base.Dispatcher;
import base.PendingAction;

import app.ui.ApiClient;
import app.ui.CrashReporter;
import app.ui.HomeFragment;
import app.ui.LoginFragment;
import app.ui.MainCallback;
import app.ui.MainDialogClickListener;
import app.ui.MainStartupRunnable;
import app.ui.MineFragment;
import app.ui.PeriodicTask;
import app.ui.ResultCallback;

public class MainActivity extends BaseActivity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BottomNavigationView bottomNav;
    public PeriodicTask appState;
    public static final int DEFAULT_INDEX;
    public boolean started = false;
    public final Dispatcher refreshTask = new Dispatcher(2, this);
    public String versionJson;

    static {
        DEFAULT_INDEX = 0;
    }

    public final void showFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.container, f);
        tx.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reporter is created only once per process. The static field outlives activity
        // recreation, so later onCreate calls reuse the same reporter.
        if (CrashReporter.instance == null) {
            CrashReporter.instance = new CrashReporter(getApplicationContext());
        }

        setContentView(R.layout.activity_main);

        // ua_cloud_version 未设置时记为 1
        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        // A missing value also reads as 0, so a fresh install is recorded as agreement version 1.
        if (prefs.getInt("ua_cloud_version", 0) == 0) {
            getSharedPreferences("app", MODE_PRIVATE).edit().putInt("ua_cloud_version", 1).apply();
        }

        // 获取用户协议
        PendingAction uaCallback = new PendingAction(29, this);
        ApiClient.getByPath("/api/user-agreement", new ResultCallback(this, 9, uaCallback));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent runs before this check, so the newest intent is kept even before startup
        // finishes; showMainTabs later reads its "tab" extra.
        if (!started) return;
        handleDeepLink(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        checkClipboard();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard is checked on resume and again on gaining focus, because from Android 10
        // on an app can read the clipboard only while it has input focus.
        if (hasFocus) checkClipboard();
    }

    public final void checkClipboard() {
        try {
            SharedPreferences p = getSharedPreferences("defaults", MODE_PRIVATE);
            // Users can turn this off with the disable_clip_share flag in the "defaults"
            // preferences.
            if (p.getBoolean("disable_clip_share", false)) return;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
            android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) return;
            android.content.ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return;
            CharSequence cs = clip.getItemAt(0).getText();
            String text = cs != null ? cs.toString() : null;
            if (text == null) return;
            // 与上次不同才处理
            if (text.equals(getSharedPreferences("app", MODE_PRIVATE).getString("last_clip_text", ""))) return;

            // 格式：（slug），且包含"云烟市场"
            java.util.regex.Pattern p2 = java.util.regex.Pattern.compile("（([a-zA-Z0-9-_]+)）");
            java.util.regex.Matcher m = p2.matcher(text);
            String slug = null;
            if (m.find() && text.contains("云烟市场")) {
                slug = m.group(1);
            }
            if (slug == null) return;
            // The text is recorded and the clipboard emptied before the dialog appears, so coming
            // back to the app does not show the prompt again.
            getSharedPreferences("app", MODE_PRIVATE).edit().putString("last_clip_text", text).apply();
            try { cm.setPrimaryClip(android.content.ClipData.newPlainText("", "")); cm.clearPrimaryClip(); } catch (Exception ignored) {}
            final String slugF = slug;
            new android.app.AlertDialog.Builder(this)
                    .setTitle("检测到分享口令")
                    .setMessage("是否查看该应用详情？")
                    .setPositiveButton("查看详情", new MainDialogClickListener(this, slugF, 0))
                    .setNegativeButton("忽略", null)
                    .show();
        } catch (Exception ignored) {}
    }

    public final void handleDeepLink(Intent intent) {
        try {
            android.net.Uri uri = intent.getData();
            // Only the yunyan scheme is handled. The "sso" host completes a sign-in and then runs
            // MainStartupRunnable; the "app" host opens the detail page for the last path segment.
            if (uri == null || !"yunyan".equals(uri.getScheme())) return;
            if ("sso".equals(uri.getHost())) {
                com.google.android.material.timepicker.AppHelpers.finishSsoSignIn(this, uri, new MainStartupRunnable(this, 0));
            } else if ("app".equals(uri.getHost())) {
                String slug = uri.getLastPathSegment();
                if (slug == null || slug.isEmpty()) return;
                // A guest is put into guest mode and shown the tabs. A signed-in user gets the
                // tabs only when the container is still empty, so the detail screen always opens
                // on top of the main UI.
                if (ApiClient.guestMode) {
                    ApiClient.setGuestMode(this, true);
                    showMainTabs();
                } else if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                    showMainTabs();
                }
                Intent it = new Intent(this, AppDetailActivity.class);
                it.putExtra("slug", slug);
                startActivity(it);
            }
        } catch (Exception ignored) {}
    }

    public final void showUpdateDialog(String version, String changelog) {
        String msg = "云烟市场已发布重要更新，必须更新后才能继续使用。";
        if (changelog != null && !changelog.trim().isEmpty()) {
            msg += "\n\n更新日志：\n" + changelog.trim();
        }
        String downloadUrl = "";
        try {
            // The download URL is the filePath of the first entry in versionJson's versions array.
            // If parsing fails, the error is ignored and the browser button gets an empty URL.
            org.json.JSONObject cfg = new org.json.JSONObject(versionJson);
            org.json.JSONArray versions = cfg.getJSONArray("versions");
            downloadUrl = versions.getJSONObject(0).optString("filePath");
        } catch (Exception ignored) {}
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("发现新版本 v" + version);
        builder.setMessage(msg);
        // The dialog cannot be dismissed with back or an outside tap; both buttons lead to a
        // download, either inside the app with the version or in a browser with the URL.
        builder.setCancelable(false);
        builder.setPositiveButton("下载", new MainDialogClickListener(this, version, 1));
        builder.setNegativeButton("浏览器下载", new MainDialogClickListener(this, downloadUrl, 2));
        builder.show();
    }

    public final void showLoginPage() {
        // Guest mode is turned off and the bottom bar hidden before the login fragment replaces
        // whatever the container holds.
        ApiClient.setGuestMode(this, false);
        bottomNav.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.container, new LoginFragment());
        tx.commit();
    }

    public final void showMainTabs() {
        bottomNav.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        Intent intent = getIntent();
        // The Mine tab opens only when the intent carries tab=mine; any other value or a missing
        // extra falls back to Home.
        String tab = intent == null ? null : intent.getStringExtra("tab");
        if ("mine".equals(tab)) {
            bottomNav.getMenu().findItem(R.id.nav_mine).setChecked(true);
            tx.replace(R.id.container, new MineFragment());
        } else {
            tx.replace(R.id.container, new HomeFragment());
        }
        tx.commit();
        bottomNav.setOnNavigationItemSelectedListener(new MainCallback(this, 0));
    }

    public final void showAnnouncement(org.json.JSONObject msg, boolean useDialog) {
        String id = msg.optString("id");
        // For guests the message is neither marked read nor given a callback for the dialog.
        if (!ApiClient.guestMode) {
            ApiClient.markMessageRead(id, true);
        }
        // The dialog counts as important either when the message type is "important" or when the
        // caller passes useDialog.
        boolean isImportantType = "important".equals(msg.optString("type")) || useDialog;
        SingleArgTask callback = ApiClient.guestMode ? null : new SingleArgTask(13, id);
        AboutActivity.showTextDialog(this, msg.optString("title"), msg.optString("body"), isImportantType, callback);
    }
}
