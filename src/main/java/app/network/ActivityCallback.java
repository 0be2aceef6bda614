/*
 * Bundles the callbacks of several screens and a background upload into one class: kind picks the
 * branch, and owner, extra and payload hold the references that branch casts back to concrete
 * types. onResponse takes a finished request and, for a screen kind, posts a runnable carrying the
 * result to that screen's main thread. The default branch completes an upload by clearing
 * progress, posting a notification, telling the task's reporter and counting down a latch.
 * onProgress reads the layout of the kind-0 constructor and forwards byte counts to the upload
 * dialog.
 */
package app.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.EditProfileActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.ResetPasswordActivity;
import com.bralelix.client.SettingsActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;
import com.bralelix.client.UploadService;

import app.ui.ActionRunnable;
import app.ui.ApiResult;
import app.ui.EditProfileSaveTask;
import app.ui.RegisterFragment;
import app.ui.ResponseCallback3;
import app.ui.ProgressListener;
import app.ui.ResultRunnable;
import app.ui.UploadProgressCallback;
import app.ui.UploadProgressTask;
import app.ui.UploadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Nothing checks that the stored references match kind, so a wrong pairing surfaces only as a
 * ClassCastException when a callback fires on that instance.
 */
public final class ActivityCallback implements ResponseCallback3, ProgressListener {

    /* 区分当前回调实例的具体用途类型 */
    public final int kind;
    /* 第一个引用参数，具体类型根据 kind 动态转换 */
    public final Object owner;
    /* 第二个引用参数，具体类型根据 kind 动态转换 */
    public final Object extra;
    /* 第三个引用参数，具体类型根据 kind 动态转换 */
    public final Object payload;

    // ==================== 【0号】UploadAppActivity ====================
    public ActivityCallback(UploadAppActivity activity, File file, AlertDialog dialog) {
        // Kind 0 fills the slots in the order onProgress reads them: activity in owner, file in
        // extra and dialog in payload.
        kind = 0;
        this.owner = activity;
        this.extra = file;
        this.payload = dialog;
    }

    // 上传进度回调，切换到主线程刷新进度对话框
    public final void onProgress(long uploaded, long total) {
        // onProgress does not look at kind, so it is only meaningful on instances built by the
        // kind-0 constructor.
        UploadAppActivity activity = (UploadAppActivity) this.owner;
        AlertDialog dialog = (AlertDialog) this.payload;
        File file = (File) this.extra;
        // Progress can arrive off the main thread while the dialog may only be touched on it, so
        // the update is wrapped in a task and posted; the total is not forwarded.
        activity.runOnUiThread(new UploadProgressTask(activity, dialog, uploaded, file));
    }

    @Override
    public final void onResponse(final int code, final String body, final boolean isSuccess) {
        // Any kind without its own case, including 0, 6 and 10, runs the default upload branch.
        switch (kind) {
            // ==================== 【1号】AboutActivity ====================
            case 1: {
                Activity self = (AboutActivity) this.owner;
                Runnable[] actions = (Runnable[]) this.payload;
                LinearLayout container = (LinearLayout) this.extra;
                self.runOnUiThread(new ActionRunnable(self, isSuccess, body, actions, container, 0));
                break;
            }
            // ==================== 【2号】AppDetailActivity ====================
            case 2: {
                Activity self = (AppDetailActivity) this.owner;
                Button button = (Button) this.payload;
                ApiResult detail = (ApiResult) this.extra;
                self.runOnUiThread(new ResultRunnable(isSuccess, button, detail, body, 0));
                break;
            }
            // ==================== 【3号】EditProfileActivity ====================
            case 3: {
                EditProfileActivity self = (EditProfileActivity) this.owner;
                Button saveBtn = (Button) this.payload;
                String newPassword = (String) this.extra;
                // Unlike the other screens, this one also receives the HTTP status code, along
                // with the new password it kept in extra.
                self.runOnUiThread(new EditProfileSaveTask(code, saveBtn, self, newPassword, body, isSuccess));
                break;
            }
            // ==================== 【4号】OpenApiActivity ====================
            case 4: {
                Activity self = (OpenApiActivity) this.owner;
                EditText input = (EditText) this.payload;
                EditText result = (EditText) this.extra;
                self.runOnUiThread(new ActionRunnable(self, isSuccess, body, input, result, 2));
                break;
            }
            // ==================== 【5号】RegisterFragment ====================
            case 5: {
                androidx.fragment.app.Fragment fragment = (RegisterFragment) this.owner;
                String firstText = (String) this.payload;
                String secondText = (String) this.extra;
                // 仅在 Fragment 仍附着时回到主线程处理
                if (fragment.isAdded()) {
                    // requireActivity throws IllegalStateException for a detached fragment, so the
                    // isAdded check also keeps a late response from crashing here.
                    fragment.requireActivity().runOnUiThread(new ActionRunnable((Object) fragment, isSuccess, firstText, (Object) secondText, (Object) body, 3));
                }
                break;
            }
            // ==================== 【7号】ResetPasswordActivity ====================
            case 7: {
                // Kind 7 reverses the usual slots, with the activity in payload and the Runnable
                // in owner, matching its dedicated constructor below.
                ResetPasswordActivity activity = (ResetPasswordActivity) this.payload;
                Runnable r = (Runnable) this.owner;
                Button btn = (Button) this.extra;
                activity.runOnUiThread(new ActionRunnable(activity, isSuccess, r, btn, body));
                break;
            }
            // ==================== 【8号】SettingsActivity ====================
            case 8: {
                Activity self = (SettingsActivity) this.owner;
                Switch wifiSwitch = (Switch) this.payload;
                Switch cacheSwitch = (Switch) this.extra;
                self.runOnUiThread(new ActionRunnable(self, isSuccess, body, wifiSwitch, cacheSwitch, 5));
                break;
            }
            // ==================== 【9号】UpdateCheckActivity ====================
            case 9: {
                UpdateCheckActivity r = (UpdateCheckActivity) this.owner;
                List items = (List) this.payload;
                Runnable[] actions = (Runnable[]) this.extra;
                r.runOnUiThread(new ActionRunnable(r, isSuccess, body, items, actions));
                break;
            }
            // ==================== 【11号】UploadAppActivity ====================
            case 11: {
                Activity activity = (UploadAppActivity) this.owner;
                AlertDialog dlg = (AlertDialog) this.payload;
                String apkName = (String) this.extra;
                activity.runOnUiThread(new ActionRunnable(activity, isSuccess, dlg, body, apkName, 8));
                break;
            }
            // ==================== 【默认】UploadTask ====================
            // 上传回调：处理上传结果与取消
            default: {
                UploadTask task = (UploadTask) this.owner;
                // The boolean array and the latch are shared with the code that built this
                // callback.
                boolean[] notifyCounter = (boolean[]) this.payload;
                CountDownLatch apiName = (CountDownLatch) this.extra;

                if (task.cancelled) {
                    // Slot 0 of the shared array records the cancellation for its other holders
                    // before any notification work; the reporter is not told of a cancel.
                    notifyCounter[0] = true;
                    UploadService service = UploadService.instance;
                    // With no running service instance no notification is posted, but the latch
                    // below is still released.
                    if (service != null) {
                        service.clearProgress();
                        // A silent cancel still clears the progress and skips only the
                        // cancellation notification.
                        if (!task.silentCancel) {
                            service.showNotification(2002,
                                    service.buildNotification("\u5df2\u53d6\u6d88\u4e0a\u4f20", task.appName, false));
                        }
                    }
                } else {
                    String failedTitle = "\u4e0a\u4f20\u5931\u8d25";
                    String resultMsg;
                    if (isSuccess) {
                        resultMsg = "\u5df2\u53d1\u5e03\u6210\u529f";
                    } else {
                        resultMsg = "\u4e0a\u4f20\u5931\u8d25";
                        // On failure the body's JSON error field replaces the default text, and a
                        // body that is not JSON throws, which is swallowed so the default stays;
                        // for example {"error":"too large"} yields too large, while an HTML page
                        // yields the default.
                        try {
                            resultMsg = new JSONObject(body).optString("error", "\u4e0a\u4f20\u5931\u8d25");
                        } catch (Exception ignored) {}
                    }
                    UploadService service = UploadService.instance;
                    if (service != null) {
                        service.clearProgress();
                        // Both outcome branches post under id 2002, the same id the cancel
                        // notification above uses.
                        service.showNotification(2002,
                                service.buildNotification(isSuccess ? "\u4e0a\u4f20\u5b8c\u6210" : failedTitle,
                                        task.appName + "\uff1a" + resultMsg, false));
                    }
                    // The reporter is optional; when set it gets the same message and success flag
                    // as the notification.
                    UploadProgressCallback callback = task.reporter;
                    if (callback != null) {
                        callback.onUploadResult(resultMsg, isSuccess);
                    }
                }
                // Counted down on both the cancelled and the finished path, so a thread awaiting
                // this latch is released once the response arrives.
                apiName.countDown();
                break;
            }
        }
    }

    // ==================== 【7号】ResetPasswordActivity ====================
    public ActivityCallback(ResetPasswordActivity activity, Runnable r, Button btn) {
        kind = 7;
        this.payload = activity;
        this.owner = r;
        this.extra = btn;
    }

    // 通用构造：kind 决定各参数的实际类型
    public ActivityCallback(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }
}
