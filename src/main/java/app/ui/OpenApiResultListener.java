/*
 * Receives network results for the OpenAPI screen and moves their handling onto the UI thread.
 * Kind 0 passes the status code, body and success flag to CatAppsUiTask kind 5. Any other kind
 * passes only the success flag to UiActionRunnable kind 3.
 */
package app.ui;

import android.app.Activity;

import com.bralelix.client.OpenApiActivity;

public final class OpenApiResultListener implements ResponseCallback3 {
    public final int kind;
    public final OpenApiActivity activity;

    public OpenApiResultListener(OpenApiActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        int i = this.kind;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                activity.runOnUiThread(new CatAppsUiTask(activity, success, code, body, 5));
                break;
            default:
                activity.runOnUiThread(new UiActionRunnable(activity, success, 3));
                break;
        }
    }
}
