/*
 * Builds a form for publishing an app, checks on start that the user is logged in and has a friend
 * ID, and on submit sends a create-app request with one file entry. The package comes either from
 * a typed external URL, passed straight to doCreate with size 0, or from an APK chosen through the
 * system picker or the extractor activity. onActivityResult stores that choice in pendingOssUri or
 * pendingOssFile, and uploadThenCreate uploads it before calling doCreate. friendId is filled in
 * asynchronously by checkQualification and must be non-empty before doPublish goes on.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishActivity extends AppCompatActivity {
    private static final int REQ_PICK = 101;   // 系统文件选取器
    private static final int REQ_EXTRACT = 102; // APK 提取器

    private EditText etName, etDesc, etVersion, etLog, etUrl;
    private CheckBox cbBeta;
    private RadioButton rbLink, rbOss;
    private RadioButton[] catBtns;
    /**
     * Empty until the friend-ID lookup succeeds; doPublish treats empty as not yet checked and
     * re-runs the check instead of submitting.
     */
    private String friendId = "";

    /**
     * onActivityResult sets one of these two and clears the other, so the latest pick or
     * extraction is the one that gets uploaded.
     */
    private File pendingOssFile;  // 待上传 APK 文件

    private Uri pendingOssUri; // 待上传文件（系统选取器）
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s); setTitle("发布应用");
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int p = UiHelper.dp(this, 16); root.setPadding(p, p, p, p);
        sv.addView(root, new ViewGroup.LayoutParams(-1, -2)); setContentView(sv);

        root.addView(UiHelper.text(this, "应用名称", 13, false, 0xFF9E9E9E));
        etName = new EditText(this); etName.setHint("全局唯一"); root.addView(etName);
        root.addView(UiHelper.text(this, "应用介绍", 13, false, 0xFF9E9E9E));
        etDesc = new EditText(this); etDesc.setHint("介绍你的应用"); etDesc.setSingleLine(false); etDesc.setMinLines(2); root.addView(etDesc);

        // 分类
        root.addView(UiHelper.text(this, "分类", 13, false, 0xFF9E9E9E));
        LinearLayout catBox = new LinearLayout(this); catBox.setOrientation(LinearLayout.VERTICAL);
        // catBtns[i] matches cats[i], which selectedCategory relies on when it reads
        // CatList.get(false) again at submit time; the last category starts checked.
        String[] cats = CatList.get(false); catBtns = new RadioButton[cats.length];
        for (int i = 0; i < cats.length; i++) {
            RadioButton rb = new RadioButton(this); rb.setText(cats[i]);
            rb.setChecked(i == cats.length - 1);
            // The buttons are not in a RadioGroup, so each click unchecks every button and
            // re-checks this one to keep a single selection.
            rb.setOnClickListener(v -> { for (RadioButton c : catBtns) c.setChecked(false); rb.setChecked(true); });
            catBtns[i] = rb; catBox.addView(rb);
        }
        root.addView(catBox);

        root.addView(UiHelper.text(this, "版本号", 13, false, 0xFF9E9E9E));
        etVersion = new EditText(this); etVersion.setHint("如 1.0.0"); root.addView(etVersion);
        root.addView(UiHelper.text(this, "更新日志", 13, false, 0xFF9E9E9E));
        etLog = new EditText(this); etLog.setHint("首发版本说明"); root.addView(etLog);
        root.addView(UiHelper.text(this, "发布渠道", 13, false, 0xFF9E9E9E));
        cbBeta = new CheckBox(this); cbBeta.setText("测试版（beta）"); root.addView(cbBeta);

        // 安装包来源：二选一
        root.addView(UiHelper.text(this, "安装包来源（二选一）", 15, true, 0xFF212121));
        rbLink = new RadioButton(this); rbLink.setText("外部下载链接"); rbLink.setChecked(true); root.addView(rbLink);
        rbOss = new RadioButton(this); rbOss.setText("上传 APK 文件（OSS 直传）"); root.addView(rbOss);

        // The two source buttons keep the same manual exclusivity; onActivityResult also switches
        // them to rbOss after an extraction.
        rbLink.setOnClickListener(v -> { rbLink.setChecked(true); rbOss.setChecked(false); });
        rbOss.setOnClickListener(v -> { rbOss.setChecked(true); rbLink.setChecked(false); });
        root.addView(UiHelper.text(this, "下载链接（外部链接方式填写）", 13, false, 0xFF9E9E9E));
        etUrl = new EditText(this); etUrl.setHint("https:// ..."); root.addView(etUrl);

        // 选择 APK 文件按钮
        Button pick = UiHelper.button(this, "选择 APK 文件", 0xFF6D4C41, v -> {
            // The MIME filter asks the picker for APK content; the chosen URI comes back to
            // onActivityResult under REQ_PICK.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); i.setType("application/vnd.android.package-archive");
            startActivityForResult(Intent.createChooser(i, "选择 APK"), REQ_PICK);
        });
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 46));
        pp.topMargin = UiHelper.dp(this, 8); root.addView(pick, pp);

        // 从已安装应用提取
        Button extract = UiHelper.button(this, "从已安装应用提取", 0xFF00695C, v ->
                startActivityForResult(new Intent(this, AppPickerActivity.class), REQ_EXTRACT));
        LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 46));
        ep.topMargin = UiHelper.dp(this, 8); root.addView(extract, ep);

        // 提交
        Button submit = UiHelper.button(this, "发布", 0xFF5E35B1, v -> doPublish());
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 50));
        sp.topMargin = UiHelper.dp(this, 20); root.addView(submit, sp);

        // Runs after the views exist; without a session it opens LoginActivity and finishes this
        // screen at once.
        checkQualification();
    }

    /**
     * Fetches friend_id asynchronously once a session exists. An empty value sends the user to
     * ProfileActivity and closes this screen, while a non-empty one is stored in friendId on the
     * UI thread. On error only a toast is shown, so friendId stays empty and the next publish
     * attempt runs the check again.
     */
    private void checkQualification() {
        if (!Api.loggedIn(this)) { UiHelper.toast(this, "请先登录"); startActivity(new Intent(this, LoginActivity.class)); finish(); return; }
        Api.getFriendId(this, new Api.Callback() {
            @Override
            public void onSuccess(JSONObject d) {
                String fid = d.optString("friend_id");
                // optString gives an empty string when friend_id is absent, which takes the same
                // redirect branch as a blank ID.
                runOnUiThread(() -> { if (fid.isEmpty()) { UiHelper.toast(PublishActivity.this, "请先设置好友ID（发布必需）"); startActivity(new Intent(PublishActivity.this, ProfileActivity.class)); finish(); return; } friendId = fid; });
            }
            @Override
            public void onError(String m) { runOnUiThread(() -> UiHelper.toast(PublishActivity.this, "资格检查失败: " + m)); }
        });
    }

    /**
     * Checks the name, then friendId, then the chosen source; only the link path calls doCreate
     * directly, with file size 0 because nothing is uploaded.
     */
    private void doPublish() {
        if (etName.getText().toString().trim().isEmpty()) { UiHelper.toast(this, "应用名称不能为空"); return; }
        if (friendId.isEmpty()) { UiHelper.toast(this, "正在检查好友ID..."); checkQualification(); return; }

        if (rbOss.isChecked()) {
            if (pendingOssFile == null && pendingOssUri == null) { UiHelper.toast(this, "请先选择 APK 文件或提取应用"); return; }
            uploadThenCreate();
        } else {
            String url = etUrl.getText().toString().trim();
            if (url.isEmpty()) { UiHelper.toast(this, "下载链接不能为空"); return; }
            doCreate(url, 0);
        }
    }

    @Override
    protected void onActivityResult(int rq, int res, Intent data) {
        super.onActivityResult(rq, res, data);
        // A picked URI replaces any extracted file; its bytes are read only at submit time, inside
        // uploadThenCreate.
        if (rq == REQ_PICK && res == RESULT_OK && data != null && data.getData() != null) {
            pendingOssUri = data.getData(); pendingOssFile = null; UiHelper.toast(this, "已选择文件，提交时将上传");
        } else if (rq == REQ_EXTRACT && res == RESULT_OK && data != null) {
            // Reads the apk_path, app_name, version and apk_size extras; name and version fill
            // their fields only when the user left them blank, and the source switches to upload.
            pendingOssFile = new File(data.getStringExtra("apk_path")); pendingOssUri = null;
            String name = data.getStringExtra("app_name"); String ver = data.getStringExtra("version");
            if (name != null && etName.getText().toString().trim().isEmpty()) etName.setText(name);
            if (ver != null && etVersion.getText().toString().trim().isEmpty()) etVersion.setText(ver);
            rbOss.setChecked(true); rbLink.setChecked(false);
            // The size is shown in whole MB by integer division by 1048576 (1024 × 1024):
            // 5,500,000 bytes shows 5 MB, and anything under 1048576 shows the "<1 MB" text.
            UiHelper.toast(this, "已提取: " + name + " (" + (data.getLongExtra("apk_size", 0) / 1048576 > 0 ? (data.getLongExtra("apk_size", 0) / 1048576) + " MB" : "<1 MB") + ")，名称版本已填入");
        }
    }

    /**
     * Reads the whole APK into memory off the main thread, uploads it as apps/<millis>.apk, then
     * creates the record on the main thread with the uploaded URL and the byte count.
     */
    private void uploadThenCreate() {
        UiHelper.toast(this, "正在上传...");
        // The read and the upload run on a new thread, and every UI change goes back through
        // runOnUiThread. Read failures land in the catch as a toast, while upload failures arrive
        // through onError.
        new Thread(() -> { try {
            byte[] data;
            if (pendingOssFile != null) {
                data = readAllBytes(new FileInputStream(pendingOssFile));
            } else {
                data = readAll(pendingOssUri);
            }
            // dataRef is a final reference that the callback lambda can capture; its length
            // becomes file_size in doCreate.
            final byte[] dataRef = data;
            String path = "apps/" + System.currentTimeMillis() + ".apk";
            Api.uploadToOss(path, dataRef, "application/vnd.android.package-archive", new Api.UploadCallback() {
                @Override
                public void onSuccess(String url) { runOnUiThread(() -> doCreate(url, dataRef.length)); }
                @Override
                public void onError(String m) { runOnUiThread(() -> UiHelper.toast(PublishActivity.this, m)); }
            });
        } catch (Exception e) { runOnUiThread(() -> UiHelper.toast(this, "读取文件失败: " + e.getMessage())); } }).start();
    }

    /**
     * Copies the stream into memory in 64 KiB chunks until read returns -1, then closes it.
     */
    private byte[] readAllBytes(java.io.InputStream in) throws Exception { java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream(); byte[] chunk = new byte[65536]; int n; while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n); in.close(); return buf.toByteArray(); }
    /**
     * Opens the content URI through the ContentResolver and copies it into a byte array in 8 KiB
     * chunks.
     */
    private byte[] readAll(Uri uri) throws Exception {
        android.database.Cursor c = getContentResolver().query(uri, null, null, null, null);
        if (c != null) { int idx = c.getColumnIndex(OpenableColumns.SIZE); if (idx >= 0 && c.moveToFirst()) { c.getLong(idx); } c.close(); }
        InputStream is = getContentResolver().openInputStream(uri); java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream(); byte[] chunk = new byte[8192]; int n; while ((n = is.read(chunk)) != -1) buf.write(chunk, 0, n); is.close(); return buf.toByteArray();
    }

    /**
     * Returns the category name at the index of the first checked button, so allCats needs at
     * least as many entries as cats; returns 其他 when none is checked.
     */
    private String selectedCategory(RadioButton[] cats, String[] allCats) {
        for (int i = 0; i < cats.length; i++) if (cats[i].isChecked()) return allCats[i];
        return "其他";
    }

    /**
     * Builds a one-element files array for the first release: channel beta or stable from the
     * checkbox, version 1.0.0 when the field is blank, plus the log, URL and size. Success closes
     * the screen, and a JSONException from put ends in the 参数错误 toast.
     */
    private void doCreate(String downloadUrl, long fileSize) {
        try {
            JSONArray files = new JSONArray();
            JSONObject fileObj = new JSONObject();
            fileObj.put("channel", cbBeta.isChecked() ? "beta" : "stable");
            fileObj.put("version_name", etVersion.getText().toString().trim().isEmpty() ? "1.0.0" : etVersion.getText().toString().trim());
            fileObj.put("log", etLog.getText().toString().trim());
            fileObj.put("download_url", downloadUrl); fileObj.put("file_size", fileSize);
            files.put(fileObj);
            String cat = selectedCategory(catBtns, CatList.get(false));
            Api.createApp(this, etName.getText().toString().trim(), etDesc.getText().toString().trim(), cat, "", friendId.isEmpty() ? "1" : friendId, files, new Api.Callback() {
                @Override
                public void onSuccess(JSONObject d) { runOnUiThread(() -> { UiHelper.toast(PublishActivity.this, "发布成功"); finish(); }); }
                @Override
                public void onError(String m) { runOnUiThread(() -> UiHelper.toast(PublishActivity.this, m)); }
            });
        } catch (Exception e) { UiHelper.toast(this, "参数错误"); }
    }
}
