/*
 * Finishes an upload once the request returns: it closes the progress dialog and re-enables the
 * upload button. On success it either asks for a reply or shows a toast and closes the screen. On
 * failure it shows the server's error, with two 409 conflicts reworded.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import com.bralelix.client.UploadAppActivity;

import org.json.JSONObject;

public final class UploadResultTask implements Runnable {
    public final UploadAppActivity activity;
    public final AlertDialog progress;
    public final boolean success;
    public final String response;
    public final int code;

    public UploadResultTask(final UploadAppActivity a, final AlertDialog progressDialog, final boolean s, final String r, final int i) {
        this.activity = a;
        this.progress = progressDialog;
        this.success = s;
        this.response = r;
        this.code = i;
    }

    @Override
    public final void run() {
        final AlertDialog pd = this.progress;
        final UploadAppActivity a = this.activity;
        try { pd.dismiss(); } catch (Exception ignored) {}
        a.uploadButton.setEnabled(true);
        if (this.success) {
            // A non-empty replyRequestId leads to promptReply instead of closing the screen.
            if (a.replyRequestId != null && !a.replyRequestId.isEmpty()) {
                a.promptReply();
            } else {
                Toast.makeText(a, "发布成功", Toast.LENGTH_SHORT).show();
                a.finish();
            }
        } else {
            String msg = "上传失败";
            // A body that is not JSON, or has no error field, keeps the default failure text.
            try {
                JSONObject errJson = new JSONObject(this.response);
                msg = errJson.optString("error", "上传失败");
            } catch (Exception ignored) {}
            final int httpCode = this.code;
            // Only a 409 whose message mentions the build number or the package name is rewritten;
            // for example, 409 with a duplicate-build error becomes the hint to raise the version,
            // while other codes keep the server text.
            if (httpCode == 409 && msg.contains("构建号")) {
                msg = "构建号与已有版本重复，请换一个版本号（如把末位加1）后重试";
            } else if (httpCode == 409 && msg.contains("包名")) {
                msg = "该包名已被其他应用占用，无法作为新应用发布；如要更新它，请在发布页选择那个应用进入更新";
            }
            new AlertDialog.Builder(a).setTitle("发布失败").setMessage(msg).setPositiveButton("返回修改", null).show();
        }
    }
}
