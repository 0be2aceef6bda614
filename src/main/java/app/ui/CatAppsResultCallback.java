/*
 * Forwards a ResponseCallback3 result onto CatAppsAdminActivity's UI thread. Kind 0 posts a
 * CatAppsUiTask, and any other kind posts a ResponseHandler2 with selector 3. Only CatAppsUiTask
 * also receives the status code.
 */
package app.ui;

import com.bralelix.client.CatAppsAdminActivity;

public final class CatAppsResultCallback implements ResponseCallback3 {
    public final int kind;
    public final CatAppsAdminActivity activity;

    public CatAppsResultCallback(CatAppsAdminActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        switch (kind) {
            case 0:
                activity.runOnUiThread(new CatAppsUiTask(activity, success, code, body, 0));
                break;
            default:
                activity.runOnUiThread(new ResponseHandler2(3, activity, body, success));
        }
    }
}
