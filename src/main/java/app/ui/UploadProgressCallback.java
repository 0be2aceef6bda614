/*
 * Delivers upload outcomes to UploadAppActivity on its UI thread, together with the progress
 * dialog. onResponse passes the status code on to UploadResultTask. onUploadResult, which
 * ResultCallback kind 8 calls with the update-request message and success flag, posts a
 * ResultRunnable without a code.
 */
package app.ui;

import android.app.AlertDialog;

import com.bralelix.client.UploadAppActivity;

public final class UploadProgressCallback implements ResponseCallback3 {

    public final UploadAppActivity activity;

    public final AlertDialog dialog;

    public UploadProgressCallback(UploadAppActivity uploadAppActivity, AlertDialog alertDialog) {
        this.activity = uploadAppActivity;
        this.dialog = alertDialog;
    }

    public final void onUploadResult(String body, boolean isSuccess) {
        UploadAppActivity uploadAppActivity = this.activity;
        uploadAppActivity.runOnUiThread(new ResultRunnable(uploadAppActivity, this.dialog, isSuccess, body));
    }

    @Override
    public final void onResponse(int code, String body, boolean isSuccess) {
        AlertDialog alertDialog = this.dialog;
        UploadAppActivity uploadAppActivity = this.activity;
        uploadAppActivity.runOnUiThread(new UploadResultTask(uploadAppActivity, alertDialog, isSuccess, body, code));
    }
}
