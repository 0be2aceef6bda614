/*
 * Builds the upload form in code and picks its mode from the launching intent: app_id or
 * target_slug turns on replyMode, apk_path preselects an installed app, and reply_category
 * preselects the category. Buttons and check boxes pass action numbers to UploadClickListener and
 * UploadToggleListener. submitUpload takes one of three paths: a link goes straight to
 * uploadAppVersion, an existing file runs ApkUploadTask at once, and a picked content Uri is first
 * given a cache file name and handled on a new thread. Queued files end in enqueueUpload, which
 * registers the task in requestCache and hands it to UploadService.
 */
package com.bralelix.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import app.network.ActivityCallback;
import app.ui.ApiClient;
import app.ui.ApkUploadTask;
import app.ui.CheckedResetRunnable;
import app.ui.PickerDateSetListener;
import app.ui.ReplyDialogListener;
import app.ui.UploadAppCallback;
import app.ui.UploadClickListener;
import app.ui.UploadDialogListener;
import app.ui.UploadProgressCallback;
import app.ui.UploadTask;
import app.ui.UploadToggleListener;

/**
 * The upload form: a new app, or with app_id / target_slug a new version of one. The source is an
 * installed app, an APK file or a link; files go to UploadService's queue, links are recorded at
 * once. With reply_request_id the published app then answers that request.
 */
public class UploadAppActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    public TextView modeLabel;
    public TextView fileLabel;
    public EditText linkInput;
    public Button fetchTitleButton;
    public EditText nameInput;
    public EditText packageNameInput;
    public EditText versionInput;
    public EditText descriptionInput;
    public EditText changelogInput;
    public Button categoryButton;
    public CheckBox allowOthersUpdateCheck;
    public CheckBox reviewCheck;
    public CheckBox scheduledShowCheck;
    public CheckBox scheduledDeleteCheck;
    public Button uploadButton;

    /** "installed", "local" or "url". */
    public String sourceType;
    /**
     * Set for an installed app; picking a file clears it, which leaves apkUri as the source.
     */
    public File apkFile;
    public Uri apkUri;
    public String apkName;
    public String packageName;
    /**
     * The package taken from the chosen app, kept apart from whatever the user types.
     */
    public String detectedPackageName;
    public String category = "其他";
    /**
     * Read when the activity object is constructed, before onCreate; fetchCategories at the end of
     * onCreate asks again.
     */
    public List categories = ApiClient.getCategories();
    /** A new version of appId (targetSlug names the app when only its slug is known). */
    public boolean replyMode;
    public String appId;
    public String targetSlug;
    /** The published app's slug, for the request answer. */
    public String publishedAppId;
    public String replyRequestId;
    public Long showTime;
    public Long deleteTime;
    /** Set while a schedule box is unticked by the code, so its listener leaves it alone. */
    public boolean ignoreCheckChange;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("上传应用");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels.
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(p, p, p, p);

        modeLabel = text(form, "模式: 上传安装包");
        LinearLayout sources = new LinearLayout(this);
        form.addView(sources);
        // 默认行为 may hide up to two of the three sources.
        SharedPreferences defaults = getSharedPreferences("defaults", MODE_PRIVATE);
        // The three source buttons carry actions 3, 4 and 5.
        button(sources, "选择安装包", 3).setVisibility(defaults.getBoolean("hide_pick", false) ? View.GONE : View.VISIBLE);
        button(sources, "已安装应用", 4).setVisibility(defaults.getBoolean("hide_installed", false) ? View.GONE : View.VISIBLE);
        button(sources, "链接上传", 5).setVisibility(defaults.getBoolean("hide_url", false) ? View.GONE : View.VISIBLE);
        fileLabel = text(form, "未选择文件");
        linkInput = input(form, "下载链接（http/https）");
        // The link field and the title button start hidden while the mode is a file.
        linkInput.setVisibility(View.GONE);
        fetchTitleButton = button(form, "获取标题", 0);
        fetchTitleButton.setVisibility(View.GONE);
        nameInput = input(form, "应用名");
        packageNameInput = input(form, "包名（可留空）");
        versionInput = input(form, "版本号");
        descriptionInput = input(form, "应用介绍");
        changelogInput = input(form, "更新日志");
        categoryButton = button(form, "选择分类: " + category, 2);
        allowOthersUpdateCheck = new CheckBox(this);
        allowOthersUpdateCheck.setText("允许其他用户更新此应用");
        allowOthersUpdateCheck.setChecked(true);
        form.addView(allowOthersUpdateCheck);
        reviewCheck = new CheckBox(this);
        reviewCheck.setText("其他用户的更新需要我的审核");
        reviewCheck.setChecked(true);
        form.addView(reviewCheck);
        // The listener is attached after setChecked(true), so the default tick doesn't fire it;
        // the review box gets no listener.
        allowOthersUpdateCheck.setOnCheckedChangeListener(new UploadToggleListener(this, 0));
        scheduledShowCheck = new CheckBox(this);
        scheduledShowCheck.setText("启用定时显示");
        scheduledShowCheck.setOnCheckedChangeListener(new UploadToggleListener(this, 1));
        form.addView(scheduledShowCheck);
        scheduledDeleteCheck = new CheckBox(this);
        scheduledDeleteCheck.setText("定时删除");
        scheduledDeleteCheck.setOnCheckedChangeListener(new UploadToggleListener(this, 2));
        form.addView(scheduledDeleteCheck);
        uploadButton = button(form, "发布", 1);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);

        Intent intent = getIntent();
        appId = intent.getStringExtra("app_id");
        targetSlug = intent.getStringExtra("target_slug");
        replyRequestId = intent.getStringExtra("reply_request_id");
        // A request's category is preselected and shown on the button.
        if (intent.getStringExtra("reply_category") != null) {
            category = intent.getStringExtra("reply_category");
            categoryButton.setText("选择分类: " + category);
        }
        // app_id wins over target_slug. With only a slug, appId stays null here, publishedAppId is
        // set to the slug, and the app is then looked up by that slug.
        if (appId != null && !appId.isEmpty()) {
            replyMode = true;
            modeLabel.setText("模式: 上传新版本");
        } else if (targetSlug != null && !targetSlug.isEmpty()) {
            replyMode = true;
            publishedAppId = targetSlug;
            modeLabel.setText("模式: 上传新版本");
            ApiClient.getApp(targetSlug, new UploadAppCallback(this, 0));
        }
        String apkPath = intent.getStringExtra("apk_path");
        if (apkPath != null) {
            sourceType = "installed";
            apkFile = new File(apkPath);
            packageName = intent.getStringExtra("apk_pkg");
            detectedPackageName = packageName;
            packageNameInput.setText(packageName == null ? "" : packageName);
            // For example, name Notes and version 2.1 give "Notes-2.1.apk".
            apkName = intent.getStringExtra("apk_name") + "-" + intent.getStringExtra("apk_ver") + ".apk";
            fileLabel.setText("已选择: " + apkName);
            // A name the user typed is kept; the version is taken from the intent.
            fillAppInfo(intent.getStringExtra("apk_name"), intent.getStringExtra("apk_ver"));
        }
        // Categories are fetched on every launch, whatever the mode.
        ApiClient.fetchCategories(new UploadAppCallback(this, 2));
    }

    private TextView text(LinearLayout parent, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    private EditText input(LinearLayout parent, String hint) {
        EditText view = new EditText(this);
        view.setHint(hint);
        // Every field accepts several lines of text.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        parent.addView(view);
        return view;
    }

    private Button button(LinearLayout parent, String text, int action) {
        Button view = new Button(this);
        view.setText(text);
        // The action number tells UploadClickListener which button was pressed.
        view.setOnClickListener(new UploadClickListener(this, action));
        parent.addView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with a picked document is handled; a cancel or an empty result changes
        // nothing.
        if (requestCode != 1001 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        apkUri = data.getData();
        // Clearing apkFile makes submitUpload take the Uri path.
        apkFile = null;
        apkName = "upload.apk";
        try (Cursor cursor = getContentResolver().query(apkUri, null, null, null, null)) {
            // DISPLAY_NAME replaces the default when the provider returns a row, and any failure
            // keeps "upload.apk". The try block closes the cursor, and a null cursor is allowed
            // there.
            if (cursor != null && cursor.moveToFirst()) apkName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        } catch (Exception ignored) {
        }
        fileLabel.setText("已选择: " + apkName);
    }

    /** Fills the name and version from the chosen app, keeping what the user typed. */
    public final void fillAppInfo(String label, String versionName) {
        // Only a blank name is filled, so a typed name survives; the version is overwritten
        // whenever one is given.
        if (nameInput.getText().toString().trim().isEmpty() && label != null) nameInput.setText(label);
        if (versionName != null) versionInput.setText(versionName);
    }

    /** Publishes the chosen source as a new version of appId; progress stays in the given dialog. */
    public final void submitUpload(AlertDialog progress) {
        String version = versionInput.getText().toString().trim();
        String changelog = changelogInput.getText().toString().trim();
        // A link needs no file, so it is recorded at once with platform android and the typed
        // package name.
        if ("url".equals(sourceType)) {
            String pkg = packageNameInput.getText().toString().trim();
            ApiClient.uploadAppVersion(appId, version, "android", "", changelog, linkInput.getText().toString().trim(),
                    pkg, "", new UploadProgressCallback(this, progress));
        } else if (apkFile != null && apkFile.exists()) {
            // An existing file runs on the calling thread through run(), not on a new thread.
            new ApkUploadTask(this, progress, apkFile, apkName, version, changelog).run();
        } else {
            // For a content Uri, the cache file name starts with the current time in milliseconds,
            // as in 1234-app.apk, so picks with the same display name don't clash.
            File copy = new File(getCacheDir(), System.currentTimeMillis() + "-" + (apkName == null ? "upload.apk" : apkName));
            new Thread(new ApkUploadTask(this, copy, progress, apkName, changelog)).start();
        }
    }

    /** The package name and version code inside an APK, or what the form holds. */
    public final String[] getPackageAndVersion(File file) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        // getPackageArchiveInfo returns null for a file it can't parse; the typed package name is
        // then used with an empty version code.
        if (info != null) return new String[]{info.packageName, String.valueOf(info.getLongVersionCode())};
        return new String[]{packageNameInput.getText().toString().trim(), ""};
    }

    public final AlertDialog showProgressDialog() {
        // The negative button has no listener, so 后台上传 only closes the dialog and the queued
        // upload goes on.
        return new AlertDialog.Builder(this).setTitle("正在上传").setMessage("已加入上传队列…")
                .setCancelable(false).setNegativeButton("后台上传", null).show();
    }

    /** Queues the file's upload as a new version of appId. */
    public final void enqueueUpload(File file, String objectKey, String pkg, String versionCode, String apkName,
                                    String versionName, String notes, AlertDialog progress) {
        UploadTask task = new UploadTask();
        // The object key becomes both the task id and its requestCache key.
        task.id = objectKey;
        task.appName = nameInput.getText().toString().trim();
        task.apkFile = file;
        task.appId = appId;
        // The APK's version name wins; the typed version is the fallback when it is null or empty.
        task.version = versionName == null || versionName.isEmpty() ? versionInput.getText().toString().trim() : versionName;
        task.buildNumber = versionCode;
        // The version code fills both build number fields.
        task.altBuildNumber = versionCode;
        task.changelog = notes;
        task.packageName = pkg;
        task.reporter = new UploadProgressCallback(this, progress);
        task.listener = new ActivityCallback(this, file, progress);
        // The task goes into requestCache before the queue gets it, so it can be found under its
        // id from the start.
        ApiClient.requestCache.put(task.id, task);
        UploadService.add(this, task);
    }

    /** Asks for the date, then the time, of a scheduled show or delete. */
    public final void showDatePicker(UploadAppCallback onChosen, CheckedResetRunnable onCancel) {
        Calendar now = Calendar.getInstance();
        // The picker opens on the date 30 minutes ahead; at 23:45 that is already the next day.
        now.add(Calendar.MINUTE, 30);
        // PickerDateSetListener receives the chosen date, along with onChosen and onCancel.
        DatePickerDialog dialog = new DatePickerDialog(this, new PickerDateSetListener(this, onCancel, onChosen, now, 2),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /** Offers to answer the request that asked for this app. */
    public final void promptReply() {
        // The dialog can't be cancelled, so the user must pick 回应 or 暂不回应.
        new AlertDialog.Builder(this).setTitle("发布成功").setMessage("是否把「" + nameInput.getText().toString().trim() + "」回应到需求帖？")
                .setCancelable(false).setPositiveButton("回应", new ReplyDialogListener(this, "", 1))
                .setNegativeButton("暂不回应", new UploadDialogListener(this, 4)).show();
    }

    public final void replyToRequest(String note) {
        // Uses publishedAppId, which onCreate sets in the target_slug path; the answer goes to
        // UploadAppCallback kind 6.
        ApiClient.postRequestReply(replyRequestId, publishedAppId, note, new UploadAppCallback(this, 6));
    }
}
