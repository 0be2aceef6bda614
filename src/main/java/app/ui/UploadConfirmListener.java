/*
 * Confirms which existing app an UploadAppActivity upload will update. It switches the activity
 * into reply mode, clears targetSlug, and takes appId and the description from info. It then
 * either prompts for what is still missing or starts the upload. allowSubmit false means a package
 * or link is still needed, and an empty changelog also stops short; otherwise submitUpload runs
 * with a non-cancelable progress dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bralelix.client.UploadAppActivity;

import org.json.JSONObject;

public final class UploadConfirmListener implements DialogInterface.OnClickListener {
    public final UploadAppActivity activity;
    public final JSONObject info;
    public final boolean allowSubmit;
    public final String targetName;

    public UploadConfirmListener(UploadAppActivity activity, JSONObject info, boolean allowSubmit, String targetName) {
        this.activity      = activity;
        this.info          = info;
        this.allowSubmit   = allowSubmit;
        this.targetName    = targetName;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        UploadAppActivity a = this.activity;
        a.replyMode = true;
        a.targetSlug = "";
        // A missing "id" key gives "" as appId.
        a.appId = info.optString("id");
        a.descriptionInput.setText(info.optString("description", ""));
        if (!allowSubmit) {
            a.uploadButton.setEnabled(true);
            Toast.makeText(a,
                "已锁定更新目标《" + targetName + "》，请选择安装包或填写下载链接后提交",
                Toast.LENGTH_LONG).show();
        } else if (a.changelogInput.getText().toString().trim().isEmpty()) {
            a.uploadButton.setEnabled(true);
            Toast.makeText(a,
                "已锁定更新目标《" + targetName + "》，请填写更新日志后提交",
                Toast.LENGTH_LONG).show();
        } else {
            // The button is disabled before submitting to block a second upload while this one
            // runs; it is not re-enabled in this method.
            a.uploadButton.setEnabled(false);
            AlertDialog progress = new AlertDialog.Builder(a)
                .setTitle("请稍候")
                .setMessage("正在向《" + targetName + "》上传新版本...")
                .setCancelable(false)
                .create();
            progress.show();
            // The progress dialog cannot be cancelled by the user and is not dismissed here;
            // submitUpload receives it.
            a.submitUpload(progress);
        }
    }
}
