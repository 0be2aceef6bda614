/*
 * Click handler for the app upload screen, with action choosing the button it serves. It fetches a
 * page title for an entered link, checks the form and starts a new-app or new-version submission,
 * opens the category picker, and switches the source among a picked file, an installed app and a
 * link. Network calls go through ApiClient with the stored cookie, or an empty Cookie header when
 * none is stored. Their results go to callback classes that hold the activity. The sourceType set
 * by the source buttons decides which checks the submit button applies.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.UploadAppActivity;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import util.TextUtils2;

public final class UploadClickListener implements View.OnClickListener {
    public final int action;
    public final UploadAppActivity activity;

    public UploadClickListener(UploadAppActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Sent as the Cookie header when ApiClient has no stored cookie.
        String empty = "";
        switch (action) {
            case 0: {
                String link = TextUtils2.textOf(activity.linkInput);
                if (link.isEmpty()) {
                    Toast.makeText(activity, "请先填写链接", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled and relabeled while the title request is running, which stops
                    // repeat taps.
                    activity.fetchTitleButton.setEnabled(false);
                    activity.fetchTitleButton.setText("获取中…");
                    UploadAppCallback resultCallback = new UploadAppCallback(activity, 3);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", link);
                    } catch (Exception e) {
                    }
                    RequestBody requestBody = RequestBody.create(jsonObject.toString(),
                            MediaType.parse("application/json; charset=utf-8"));
                    Request request = new Request.Builder().url(ApiClient.base + "/api/fetch-title")
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : empty)
                            .post(requestBody).build();
                    Call call = ApiClient.httpClient.newCall(request);
                    // ResponseCallback2 with kind 10 receives the raw response and is given
                    // UploadAppCallback kind 3 as its target.
                    ResponseCallback2 callback = new ResponseCallback2(resultCallback, 10);
                    call.enqueue(callback);
                }
                return;
            }
            case 1: {
                String name = TextUtils2.textOf(activity.nameInput);
                String description = TextUtils2.textOf(activity.descriptionInput);
                String version = TextUtils2.textOf(activity.versionInput);
                // Name and version are required on both the new-version and new-app paths; a blank
                // description is allowed.
                if (name.isEmpty()) {
                    Toast.makeText(activity, "请填写应用名", Toast.LENGTH_SHORT).show();
                } else if (version.isEmpty()) {
                    Toast.makeText(activity, "请填写版本号", Toast.LENGTH_SHORT).show();
                } else if (activity.replyMode) {
                    String slug = activity.targetSlug;
                    // When a target slug is set, link mode is refused outright, so only a package
                    // file can update that app.
                    if (slug != null && !slug.isEmpty() && "url".equals(activity.sourceType)) {
                        Toast.makeText(activity, "提交更新仅支持上传安装包", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each source needs its own input: url needs a non-blank link, installed
                        // needs an existing apkFile, and local needs a picked apkUri. Any other
                        // sourceType, null included, asks the user to pick a package.
                        if ("url".equals(activity.sourceType)) {
                            if (activity.linkInput.getText().toString().trim().isEmpty()) {
                                Toast.makeText(activity, "请填写下载链接", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if ("installed".equals(activity.sourceType)) {
                            File file = activity.apkFile;
                            if (file == null || !file.exists()) {
                                Toast.makeText(activity, "请先选择已安装应用", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (!"local".equals(activity.sourceType)) {
                                Toast.makeText(activity, "请先选择安装包", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (activity.apkUri == null) {
                                Toast.makeText(activity, "请先选择文件", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The button is disabled and a non-cancelable dialog is shown before
                        // submitUpload, which receives that dialog.
                        activity.uploadButton.setEnabled(false);
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("请稍候")
                                .setMessage("正在获取链接文件并发布新版本（最长约1分钟）...")
                                .setCancelable(false).create();
                        dialog.show();
                        activity.submitUpload(dialog);
                    }
                } else {
                    // A blank package name is filled from the detected one, when there is one,
                    // before it is read below.
                    if (activity.packageNameInput.getText().toString().trim().isEmpty()) {
                        String detected = activity.detectedPackageName;
                        if (detected != null && !detected.isEmpty()) {
                            activity.packageNameInput.setText(activity.detectedPackageName);
                        }
                    }
                    String packageName = TextUtils2.textOf(activity.packageNameInput);
                    activity.uploadButton.setEnabled(false);
                    Dialog dialog = new AlertDialog.Builder(activity).setTitle("请稍候")
                            .setMessage("正在检查重复应用...").setCancelable(false)
                            .create();
                    dialog.show();
                    // ResultCallback2 keeps the dialog, name and description for the step after
                    // the duplicate check.
                    ResultCallback2 callback = new ResultCallback2(activity, dialog, name, description, 1);
                    try {
                        // Both values are URL-encoded as UTF-8 query parameters; for example, the
                        // name 'My App' is sent as 'My+App'.
                        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/apps/check-dup?name="
                                + URLEncoder.encode(name, "UTF-8") + "&packageName="
                                + URLEncoder.encode(packageName == null ? "" : packageName, "UTF-8"))
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : empty)
                                .get().build(), callback);
                    } catch (Exception e) {
                        // An encoding or request-building error goes straight to the callback as
                        // status -1, the exception text and false.
                        callback.onResponse(-1, e.toString(), false);
                    }
                }
                return;
            }
            case 2:
                // The category list is copied into an array for setItems, and the chosen index
                // goes to UploadDialogListener with action 0.
                new AlertDialog.Builder(activity).setTitle("选择分类")
                        .setItems((CharSequence[]) activity.categories.toArray(new String[0]),
                                new UploadDialogListener(activity, 0))
                        .show();
                return;
            case 3: {
                // sourceType changes before the picker returns, so it is already 'local' even if
                // the user cancels.
                activity.sourceType = "local";
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                activity.startActivityForResult(intent, 1001);
                return;
            }
            case 4: {
                activity.sourceType = "installed";
                // The installed-app list loads on a separate thread behind a non-cancelable
                // progress dialog; TripleArgTask kind 9 receives the package manager and the
                // dialog.
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage("正在加载应用列表...");
                dialog.setCancelable(false);
                dialog.show();
                PackageManager packageManager = activity.getPackageManager();
                new Thread(new androidx.emoji2.text.TripleArgTask(activity, packageManager, dialog, 9)).start();
                return;
            }
            default:
                // Any action outside 0 to 4 selects link mode.
                activity.sourceType = "url";
                // Link mode reveals the link field and the title-fetch button.
                activity.linkInput.setVisibility(View.VISIBLE);
                activity.fetchTitleButton.setVisibility(View.VISIBLE);
                activity.modeLabel.setText("模式: 链接上传");
                return;
        }
    }
}
