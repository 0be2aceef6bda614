/*
 * Carries the outcome of a finished request back to the screen that started it, and is handed to
 * runOnUiThread to be run there. Each constructor stores a target, a success flag, a message
 * (usually the response body), and two payloads, data and extra. run() switches on kind and casts
 * those generic fields back to the concrete types each case expects. The three typed constructors
 * fix kind at 1, 4 or 6. The two general constructors take kind from the caller, so their
 * arguments must match that case's casts or run() throws ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.ResetPasswordActivity;
import com.bralelix.client.SettingsActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;
import com.raltenia.ysc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/** 各界面请求结束后在主线程处理结果，kind 区分调用方。 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(). Cases 0 to 7 are explicit, and every other value falls into the
     * default upload-creation branch.
     */
    public final int kind;

    /**
     * The screen, fragment or handler that receives the result. Each case casts it to its own
     * type.
     */
    public final Object target;

    public final boolean success;

    /**
     * Response text. Most cases parse it as JSON, while cases 1 and 4 put it straight into an
     * error toast.
     */
    public final String message;

    /**
     * Per-case payload. Its real type is fixed by the cast in the matching case: a list view, a
     * file, a field, an id or a list.
     */
    public final Object data;

    /**
     * Second per-case payload, such as a dialog, a runnable, a Runnable array, a switch, a
     * Response or a fallback name.
     */
    public final Object extra;

    /**
     * Kind 1 shares a downloaded package. extra is the progress dialog to close, and data is the
     * downloaded file.
     */
    public ActionRunnable(AppDetailActivity target, ProgressDialog extra, boolean success, File data, String message) {
        this.kind = 1;
        this.target = target;
        this.extra = extra;
        this.success = success;
        this.data = data;
        this.message = message;
    }

    /**
     * Kind 4 handles the result of sending a verification code. extra is the countdown tick and
     * data is the send button.
     */
    public ActionRunnable(ResetPasswordActivity target, boolean success, Runnable extra, Button data, String message) {
        this.kind = 4;
        this.target = target;
        this.success = success;
        this.extra = extra;
        this.data = data;
        this.message = message;
    }

    /**
     * Kind 6 fills data with the fetched JSON objects, then runs extra[0].
     */
    public ActionRunnable(UpdateCheckActivity target, boolean success, String message, List data, Runnable[] extra) {
        this.kind = 6;
        this.target = target;
        this.success = success;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Differs from the next constructor only in where the String message sits, third or fourth, so
     * callers can use either argument order.
     */
    public ActionRunnable(Object target, boolean success, Object extra, String message, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.success = success;
        this.extra = extra;
        this.message = message;
        this.data = data;
    }

    public ActionRunnable(Object target, boolean success, String message, Object extra, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.success = success;
        this.message = message;
        this.extra = extra;
        this.data = data;
    }

    @Override
    public void run() {
        // Only case 2 assigns and reads this.
        String message1 = null;
        switch (kind) {
            case 0: {
                Runnable[] ctrls = (Runnable[]) extra;
                LinearLayout list = (LinearLayout) data;
                AboutActivity aboutActivity = (AboutActivity) target;
                // A failed request adds nothing, and the list is left as it was.
                if (success) {
                    try {
                        // Rows are appended to the existing children, because list is not cleared
                        // here. A parse exception is swallowed by the catch below, and any rows
                        // already added stay.
                        ArrayList<AmountItem> items = AmountItem.parseItems(message);
                        Iterator iterator = items.iterator();

                        while (iterator.hasNext()) {
                            AmountItem item = (AmountItem) iterator.next();
                            LinearLayout row = new LinearLayout(aboutActivity);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            TextView lbl = new TextView(aboutActivity);
                            // Whole amounts drop the decimal part: 5.0 prints as "5", while 5.5
                            // stays "5.5".
                            lbl.setText(item.itemName + "  " + (item.amount == Math.floor(item.amount) ? String.valueOf((long) item.amount) : String.valueOf(item.amount)) + "元");
                            // Width 0 with weight 1 lets the label take all space the delete
                            // button leaves. -2 is WRAP_CONTENT for the height.
                            lbl.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                            lbl.setPadding(0, 12, 0, 12);
                            Button del = new Button(aboutActivity);
                            del.setText("删除");
                            // The delete button gets the item and the shared ctrls array, via
                            // ActionClickListener kind 0.
                            del.setOnClickListener(new ActionClickListener(aboutActivity, item, ctrls, 0));
                            row.addView(lbl);
                            row.addView(del);
                            list.addView(row);
                        }

                        // The placeholder is added only when the parsed list is empty, not when
                        // parsing throws.
                        if (items.isEmpty()) {
                            TextView empty = new TextView(aboutActivity);
                            empty.setText("暂无记录");
                            empty.setTextSize(13.0F);
                            list.addView(empty);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            break;
            case 1: {
                Dialog progressDialog = (ProgressDialog) extra;
                File file = (File) data;
                boolean success = this.success;
                String message = this.message;

                AppDetailActivity appDetailActivity = (AppDetailActivity) target;
                // The dialog is closed before the lifecycle check, so it is dismissed even when
                // the activity is already finishing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // If the activity is finishing or destroyed, no toast or chooser is started
                // against it.
                if (!appDetailActivity.isFinishing() && !appDetailActivity.isDestroyed()) {
                    if (success) {
                        try {
                            // The authority is the package name plus ".fileprovider". It must
                            // match a declared FileProvider whose paths include this file,
                            // otherwise getUriForFile throws and the catch shows "分享失败".
                            android.net.Uri uri = FileProvider.getUriForFile(appDetailActivity, appDetailActivity.getPackageName() + ".fileprovider", file);
                            android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("application/vnd.android.package-archive");
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            // Lets the app chosen in the chooser read the content URI without its
                            // own storage access.
                            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            appDetailActivity.startActivity(android.content.Intent.createChooser(shareIntent, "分享 " + appDetailActivity.appInfo.name));
                        } catch (Exception e) {
                            Toast.makeText(appDetailActivity, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(appDetailActivity, "下载安装包失败: " + message, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 2: {
                TextView targetField = (EditText) extra;
                TextView emailField = (EditText) data;
                boolean success = this.success;
                String message = this.message;
                OpenApiActivity openApiActivity = (OpenApiActivity) target;
                if (success) {
                    message1 = "已添加授权";
                } else {
                    // The default text stays when the body is not JSON or has no "error" key.
                    String err1 = "添加失败";
                    try {
                        JSONObject json1 = new JSONObject(message);
                        err1 = json1.optString("error", "添加失败");
                    } catch (Exception e) {
                    }
                    message1 = err1;
                }

                Toast.makeText(openApiActivity, message1, Toast.LENGTH_SHORT).show();
                // The inputs are cleared and grants reloaded only on success, so a failed add
                // keeps what the user typed.
                if (success) {
                    targetField.setText("");
                    emailField.setText("");
                    openApiActivity.loadGrants();
                }
            }
            break;
            case 3: {
                // In this case message goes on to the automatic login, while data holds the body
                // parsed for the error text.
                String lastName = (String) extra;
                boolean success = this.success;
                String message = this.message;
                String data = (String) this.data;

                RegisterFragment registerFragment = (RegisterFragment) target;
                // The button is re-enabled on both outcomes before branching.
                registerFragment.registerButton.setEnabled(true);
                if (success) {
                    Toast.makeText(registerFragment.getContext(), "注册成功，自动登录中…", Toast.LENGTH_SHORT).show();
                    FragmentResultCallback cb = new FragmentResultCallback(registerFragment, 1);
                    // Success chains straight into a CSRF fetch. AuthCallback kind 1 continues
                    // the automatic login with message and lastName.
                    Request csrfReq = ApiClient.newGetRequest(ApiClient.base + "/api/auth/csrf").build();
                    Call csrfCall = ApiClient.httpClient.newCall(csrfReq);
                    csrfCall.enqueue(new AuthCallback(1, cb, message, lastName));
                } else {
                    // The error text is read from data's "error" field, with "注册失败" kept if data
                    // is not JSON.
                    Context context = registerFragment.getContext();
                    String registerError = "注册失败";
                    try {
                        JSONObject json = new JSONObject(data);
                        registerError = json.optString("error", "注册失败");
                    } catch (Exception e) {
                    }
                    Toast.makeText(context, registerError, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                boolean success = this.success;
                String message = this.message;
                TextView targetField = (Button) data;
                Runnable tickRunnable = (Runnable) extra;
                ResetPasswordActivity resetPasswordActivity = (ResetPasswordActivity) target;
                if (success) {
                    Toast.makeText(resetPasswordActivity, "验证码已发送，请查收邮箱", Toast.LENGTH_SHORT).show();
                    // The counter is set to 60 before the tick runs once, so the first tick starts
                    // from 60.
                    resetPasswordActivity.countdownSeconds = 60;
                    tickRunnable.run();
                } else {
                    // The button is re-enabled only on failure. On success it stays disabled while
                    // the countdown runs.
                    targetField.setEnabled(true);
                    Toast.makeText(resetPasswordActivity, "发送失败: " + message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 5: {
                Switch targetSwitch = (Switch) extra;
                Switch messageTextView = (Switch) data;
                boolean success = this.success;
                String message = this.message;
                SettingsActivity settingsActivity = (SettingsActivity) target;
                if (success) {
                    try {
                        JSONObject config = new JSONObject(message);
                        // optBoolean yields false for a missing key. A parse failure leaves both
                        // switches as they were, with no toast.
                        targetSwitch.setChecked(config.optBoolean("autoApproveVersion"));
                        messageTextView.setChecked(config.optBoolean("autoApproveClaim"));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(settingsActivity, "读取失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 6: {
                List taskItems = (List) data;
                Runnable[] rChktimers = (Runnable[]) extra;
                boolean success = this.success;
                String message = this.message;
                boolean active = UpdateCheckActivity.active;
                UpdateCheckActivity updateCheckActivity = (UpdateCheckActivity) target;
                if (success) {
                    try {
                        // Each element is appended to taskItems. If an element is not an object,
                        // the loop stops there and earlier elements are kept.
                        JSONArray arr = new JSONArray(message);
                        for (int i = 0; i < arr.length(); i++) {
                            taskItems.add(arr.getJSONObject(i));
                        }
                    } catch (Exception e) {
                    }

                    // Runs after success even when parsing failed, so the follow-up always sees
                    // whatever taskItems holds.
                    rChktimers[0].run();
                } else {
                    Toast.makeText(updateCheckActivity, "获取应用列表失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 7: {
                boolean success = this.success;
                String message = this.message;
                // target is a ResponseHandler whose helper is the UpdateCheckActivity, and extra
                // is the OkHttp Response used for its status code.
                ResponseHandler target = (ResponseHandler) this.target;
                Response data = (Response) extra;
                Object helper = target.helper;
                if (!success) {
                    BaseActivity updateCheckActivity = (UpdateCheckActivity) helper;
                    ((TextView) updateCheckActivity.findViewById(R.id.btn_update_all)).setText("一键更新");
                    Toast.makeText(updateCheckActivity, "检查更新失败(HTTP " + data.code() + ")", Toast.LENGTH_SHORT).show();
                    return;
                }

                UpdateCheckActivity updateCheckActivity = (UpdateCheckActivity) helper;
                boolean active = UpdateCheckActivity.active;
                LinearLayout list = (LinearLayout) updateCheckActivity.findViewById(R.id.update_list);

                try {
                    JSONArray items = new JSONArray(message);

                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject obj = items.getJSONObject(i);
                        AppFormData item = new AppFormData();
                        // AppFormData fields are filled from differently named keys. version holds
                        // slug, message holds tags, filePath holds installedVersion, description
                        // holds newVersion, updatedAt holds the parsed newBuild, iconUrl holds
                        // versionId, and status holds changelog. UpdateCheckClickListener reads
                        // them under these field names.
                        item.title = obj.optString("name");
                        item.version = obj.optString("slug");
                        item.message = obj.optString("tags", "");
                        item.packageName = obj.optString("packageName", (String) null);
                        item.filePath = obj.optString("installedVersion", "");
                        item.description = obj.optString("newVersion", "");
                        String newBuildStr = obj.optString("newBuild", "");

                        long newBuild;
                        try {
                            // A blank or non-numeric newBuild becomes -1, which turns off the
                            // installed-version check below.
                            newBuild = Long.parseLong(newBuildStr.trim());
                        } catch (Exception e) {
                            newBuild = -1L;
                        }

                        item.updatedAt = newBuild;
                        item.iconUrl = obj.optString("versionId", (String) null);
                        obj.optString("filePath", (String) null);
                        item.status = obj.optString("changelog", "");
                        // Built as a file name, e.g. title "Foo" and new version "1.2" give
                        // "Foo-v1.2.apk". The same string is the download key in
                        // UpdateCheckClickListener.
                        item.slug = item.title + "-v" + item.description + ".apk";
                        if (UpdateCheckActivity.isUpdateIgnored(updateCheckActivity, item.packageName)) {
                            continue;
                        }

                        // If the installed version code is at least newBuild, the item is dropped:
                        // installed 42 with newBuild 42 is skipped, while 41 is listed. A package
                        // that is not installed makes getPackageInfo throw, and that item is still
                        // listed.
                        if (item.packageName != null && item.updatedAt > 0L) {
                            try {
                                PackageInfo pi = updateCheckActivity.getPackageManager().getPackageInfo(item.packageName, 0);
                                long local = pi.getLongVersionCode();
                                if (local >= item.updatedAt) {
                                    continue;
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        updateCheckActivity.updateItems.add(item);
                        updateCheckActivity.addUpdateRow(item);
                    }

                    // The check is on updateItems as a whole, which this code appends to but does
                    // not clear.
                    if (updateCheckActivity.updateItems.isEmpty()) {
                        TextView tv = new TextView(updateCheckActivity);
                        tv.setText("所有应用均为最新版本");
                        tv.setPadding(16, 32, 16, 32);
                        list.addView(tv);
                        updateCheckActivity.findViewById(R.id.btn_update_all).setEnabled(false);
                    }
                } catch (Exception e) {
                    // Items added before the failing element stay listed.
                    Toast.makeText(updateCheckActivity, "解析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                return;
            }
            default: {
                boolean success = this.success;
                String message = this.message;
                UploadAppActivity uploadAppActivity = (UploadAppActivity) target;
                // Fallback public id, used when the response has no "slug" or is not JSON.
                String publishedId = (String) data;
                AlertDialog progressDialog = (AlertDialog) extra;
                // On failure the dialog is closed, the button re-enabled and the server's "error"
                // text shown. The dismiss is wrapped so a dialog that fails to dismiss cannot stop
                // the rest.
                if (!success) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    uploadAppActivity.uploadButton.setEnabled(true);
                    String err = "创建应用失败";

                    try {
                        JSONObject json = new JSONObject(message);
                        err = json.optString("error", "创建应用失败");
                    } catch (Exception e) {
                    }

                    Toast.makeText(uploadAppActivity, err, Toast.LENGTH_SHORT).show();
                } else {
                    String appIdOrSlug = "";

                    try {
                        // optString returns "" for a missing "id", which the check below treats as
                        // no id.
                        appIdOrSlug = (new JSONObject(message)).optString("id");
                    } catch (Exception e) {
                    }

                    uploadAppActivity.appId = appIdOrSlug;

                    try {
                        JSONObject json = new JSONObject(message);
                        uploadAppActivity.publishedAppId = json.optString("slug", publishedId);
                    } catch (Exception e) {
                        uploadAppActivity.publishedAppId = publishedId;
                    }

                    // The visibility update is sent when either time is set, before the upload
                    // starts, using appId as parsed, which may be "".
                    if (uploadAppActivity.showTime != null || uploadAppActivity.deleteTime != null) {
                        ApiClient.updateAppVisibility(uploadAppActivity.appId, uploadAppActivity.showTime, uploadAppActivity.deleteTime);
                    }

                    // With an id, the same progress dialog is passed on to the file upload.
                    // Without one, the dialog is closed and the user told creation worked but no
                    // id came back.
                    if (uploadAppActivity.appId != null && !uploadAppActivity.appId.isEmpty()) {
                        uploadAppActivity.submitUpload(progressDialog);
                    } else {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }

                        uploadAppActivity.uploadButton.setEnabled(true);
                        Toast.makeText(uploadAppActivity, "创建成功但未取得应用ID", Toast.LENGTH_SHORT).show();
                    }
                }

                return;
            }
        }

    }
}
