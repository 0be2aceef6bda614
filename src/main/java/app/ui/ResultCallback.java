package app.ui;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.UploadAppActivity;
import com.bralelix.client.UploadService;

import org.json.JSONObject;

/**
 * One callback, and one Runnable, for several screens: kind fixes what owner and extra are.
 * 0 About (Runnable[] to run after a delete), 2 ChangelogActivity (the saved text), 3 LoginFragment
 * (the LinearLayout of sign-in apps), 5 ProfileActivity (the name TextView), 6 an Activity and the
 * Runnable to run once signed in, 7 HomeFragment (its list, as a Runnable), 8 an UploadTask and its
 * UploadService, 9 MainActivity and the step after the agreement, 15 UploadAppActivity and the
 * Exception that stopped the copy.
 */
public final class ResultCallback implements ResponseCallback3, Runnable {
    public final Object owner;
    public final int kind;
    public final Object extra;

    public ResultCallback(Object owner, int kind, Object extra) {
        this.owner = owner;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        switch (kind) {
            case 0: {
                AboutActivity about = (AboutActivity) owner;
                about.runOnUiThread(new ResponseHandler2(1, about, extra, success));
                break;
            }
            case 2: {
                ChangelogActivity activity = (ChangelogActivity) owner;
                activity.runOnUiThread(new CatAppsUiTask(activity, success, code, (String) extra, 1));
                break;
            }
            case 5: {
                ProfileActivity activity = (ProfileActivity) owner;
                activity.runOnUiThread(new ResultRunnable(activity, success, (TextView) extra, body));
                break;
            }
            case 6: {
                Activity activity = (Activity) owner;
                if (success) {
                    activity.runOnUiThread((Runnable) extra);
                } else {
                    activity.runOnUiThread(new MessageToastRunnable(activity, "一键登录失败", 0));
                }
                break;
            }
            case 8: {
                // The answer to the update request sent after a 403 on the new version.
                UploadTask task = (UploadTask) owner;
                UploadService service = (UploadService) extra;
                ApiClient.requestCache.remove(task.id);
                String message = success ? "已提交更新申请，等待审核" : "更新申请失败";
                if (!success) {
                    try {
                        message = new JSONObject(body).optString("error", message);
                    } catch (Exception ignored) {
                    }
                }
                if (service != null) {
                    service.clearProgress();
                    service.showNotification(2002, service.buildNotification(success ? "上传完成" : "上传失败", task.appName + "：" + message, false));
                }
                if (task.reporter != null) task.reporter.onUploadResult(message, success);
                break;
            }
            case 9: {
                Activity activity = (Activity) owner;
                activity.runOnUiThread(new ResultRunnable(success, (ReadCompleteCallback) extra, body, activity));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                new ResponseHandler2(6, owner, extra, true).run();
                break;
            default: {
                UploadAppActivity activity = (UploadAppActivity) owner;
                activity.uploadButton.setEnabled(true);
                Toast.makeText(activity, "读取文件失败: " + ((Exception) extra).getMessage(), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
