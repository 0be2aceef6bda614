/*
 * Adapts a ResponseCallback3 result for RequestsActivity. It drops the status and text, keeps only
 * success, and posts a RequestResultRunnable with the activity and progress dialog to the UI
 * thread. The kind is swapped on the way: 0 becomes 1 and any other value becomes 0.
 */
package app.ui;

import android.app.ProgressDialog;

import com.bralelix.client.RequestsActivity;

public final class RequestResultCallback implements ResponseCallback3 {
    public final int kind;
    public final RequestsActivity activity;
    public final ProgressDialog dialog;

    public RequestResultCallback(RequestsActivity activity, ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(int statusCode, String responseText, boolean success) {
        switch (kind) {
            case 0:
                activity.runOnUiThread(new RequestResultRunnable(activity, dialog, success, 1));
                return;
            default:
                activity.runOnUiThread(new RequestResultRunnable(activity, dialog, success, 0));
                return;
        }
    }
}
