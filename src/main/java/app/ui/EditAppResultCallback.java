/*
 * Forwards an edit-screen server response to SaveResultRunnable on the UI thread, passing the
 * success flag and body but not the response code. Mode 0 maps to runnable mode 0 and every other
 * mode to 1.
 */
package app.ui;

import com.bralelix.client.EditAppActivity;

public final class EditAppResultCallback implements ResponseCallback3, Marker {

    public final EditAppActivity activity;

    public final int mode;

    public EditAppResultCallback(EditAppActivity targetActivity, int selectionMode) {
        this.mode = selectionMode;
        this.activity = targetActivity;
    }

    @Override // common.ResultCallback
    public final void onResponse(int responseCode, String responseBody, boolean isSuccess) {
        if (mode == 0) {
            activity.runOnUiThread(new SaveResultRunnable(activity, isSuccess, responseBody, 0));
        } else {
            activity.runOnUiThread(new SaveResultRunnable(activity, isSuccess, responseBody, 1));
        }
    }
}
