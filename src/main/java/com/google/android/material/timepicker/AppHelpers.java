package com.google.android.material.timepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.StartupCallback;

import java.io.File;
import java.util.UUID;

import app.ui.AboutDialogListener;
import app.ui.AdminClickListener;
import app.ui.ApiClient;
import app.ui.ReadCompleteCallback;
import app.ui.SignResponseCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/** The app's static helpers: guide pages, files, the agreement prompt, messages and SSO sign-in. */
public final class AppHelpers {
    private AppHelpers() {
    }

    /** The pages that have a guide, in the order of GUIDE_TITLES and GUIDE_LINES (which start with the welcome page). */
    public static final String[] GUIDE_PAGES = {"home", "mine", "search", "detail", "download", "messages", "profile", "myapps", "requests", "update"};

    /** Guide page titles: the welcome page, then one per key of GUIDE_PAGES. */
    public static final String[] GUIDE_TITLES = {"云烟市场帮助", "首页帮助", "我的帮助", "搜索帮助", "应用详情帮助", "下载管理帮助",
            "消息帮助", "个人主页帮助", "我的应用帮助", "需求帮助", "检查更新帮助"};

    /** Guide page lines, one array per title of GUIDE_TITLES. */
    public static final String[][] GUIDE_LINES = {
            {"这里可以浏览、搜索、下载和更新应用。", "底部标签在首页、分类和我的之间切换。"},
            {"顶部输入框搜索应用和用户，右侧是排行和消息。", "下拉列表可刷新，点应用进入详情。"},
            {"上传应用、查看上传中的任务和我的应用。", "设置、关于和下载管理也在这里。"},
            {"输入关键词后可只看应用或只看用户。", "长按一条历史可删除它或清空全部。"},
            {"每个版本都可下载、推荐和分享。", "右上角「更多」里有申领、编辑等操作。"},
            {"「已下载」里点安装，长按删除文件。", "「下载中」显示进度，长按取消任务。"},
            {"通知、评论和申领分标签显示。", "点一条消息查看全文。"},
            {"标签页分别是分享、开发、需求和评论。", "可以关注用户，查看粉丝。"},
            {"上方是已安装应用，下方是已上传应用。", "长按已上传的应用可编辑或删除。"},
            {"发布需求，或回应他人的需求。", "按分类筛选，输入关键词搜索。"},
            {"列出有新版本的已安装应用。", "可单个更新、一键更新或忽略某个应用。"},
    };

    /** Shows the guide of one page; with firstTimeOnly, only the first time that page opens. */
    public static void showGuide(Activity activity, String pageKey, boolean firstTimeOnly) {
        int index = java.util.Arrays.asList(GUIDE_PAGES).indexOf(pageKey) + 1;
        if (index <= 0 || activity.isFinishing()) return;
        SharedPreferences prefs = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
        if (firstTimeOnly && prefs.getBoolean("guide_" + pageKey, false)) return;
        prefs.edit().putBoolean("guide_" + pageKey, true).apply();
        StringBuilder sb = new StringBuilder();
        for (String line : GUIDE_LINES[index]) sb.append(line).append("\n\n");
        new AlertDialog.Builder(activity).setTitle(GUIDE_TITLES[index]).setMessage(sb.toString().trim())
                .setPositiveButton("知道了", null).show();
    }

    /** The download folder: app/download_dir under the shared storage, made when missing. */
    public static File downloadDir(Context context) {
        String dir = context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("download_dir", "Download/云烟市场");
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        file.mkdirs();
        return file;
    }

    /** Deletes what the folder holds, keeping the folder; returns the bytes freed. */
    public static long clearDir(File dir) {
        long freed = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            if (f.isDirectory()) {
                freed += clearDir(f);
                f.delete();
            } else {
                long size = f.length();
                if (f.delete()) freed += size;
            }
        }
        return freed;
    }

    /** The bytes a file or folder holds, 0 for null. */
    public static long sizeOf(File file) {
        if (file == null) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) size += sizeOf(f);
        return size;
    }

    /** A byte count as text, such as "512 B", "3.2 KB" or "1.5 MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1048576) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.1f MB", bytes / 1048576.0);
    }

    /** This installation's id, made once and kept with the session prefs. */
    public static String deviceId() {
        String id = ApiClient.prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            ApiClient.prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Stores the agreed agreement version, then lets startup continue. */
    public static void saveAgreedVersion(Activity activity, int version, ReadCompleteCallback onAgreed) {
        activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("ua_agreed_version", version).apply();
        if (onAgreed != null) onAgreed.onReadComplete();
    }

    /** Shows a short message. */
    public static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for the user agreement: 同意 opens the full text, which must be read to its end; 不同意
     * asks again and then opens the uninstall page.
     */
    public static void showAgreement(int version, Activity activity, ReadCompleteCallback onAgreed, String content, boolean updated) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 20);
        box.setPadding(pad, pad, pad, 0);
        TextView state = new TextView(activity);
        state.setText(updated ? "用户协议已更新，请阅读后继续使用。" : "请阅读并同意用户协议后继续使用。");
        box.addView(state);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("用户协议 v" + version).setView(box)
                .setCancelable(false).setPositiveButton("同意", null).setNegativeButton("不同意", null).show();
        StartupCallback done = new StartupCallback(onAgreed);
        done.dialog = dialog;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new AboutDialogListener(new boolean[]{false}, activity, content, version, state, done));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new AdminClickListener(7, activity));
    }

    /**
     * Finishes a one-click sign-in: the sign-in service turns the code that yunyan://sso brought
     * back into a token, the backend exchanges it, and onSignedIn runs once the session exists.
     */
    public static void finishSsoSignIn(Activity activity, Uri uri, Runnable onSignedIn) {
        String code = uri.getQueryParameter("code");
        if (code == null || code.isEmpty()) {
            toast(activity, "一键登录失败");
            return;
        }
        try {
            MediaType json = MediaType.parse("application/json");
            String body = new JSONObject().put("code", code).put("request_id", uri.getQueryParameter("request_id")).toString();
            Request request = new Request.Builder().url(ApiClient.base + "/api/auth/v1/sso/token")
                    .post(RequestBody.create(json, body)).build();
            ApiClient.httpClient.newCall(request).enqueue(new SignResponseCallback(activity, json, onSignedIn, 1));
        } catch (Exception e) {
            toast(activity, "一键登录失败");
        }
    }
}
