/*
 * Routes a response for the app-management screen to the UI thread, picking the task by actionId:
 * 0 hands the body and error flag to ResponseHandler2, while 1 and any other value post a
 * ManageToastTask with the error flag and variant 0 or 1.
 */
package app.ui;

import com.bralelix.client.AppManageActivity;

public final class ManageResultCallback implements ResponseCallback3 {
    public final int actionId;
    public final AppManageActivity activity;

    public ManageResultCallback(AppManageActivity appManageActivity, int actionId) {
        this.actionId = actionId;
        this.activity = appManageActivity;
    }

    @Override // app.ui.ResponseCallback3
    public final void onResponse(int code, String body, boolean error) {
        int actionId = this.actionId;
        AppManageActivity appManageActivity = this.activity;
        // runOnUiThread lets these tasks touch views whichever thread delivers the response.
        switch (actionId) {
            case 0: {
                appManageActivity.runOnUiThread(new ResponseHandler2(2, appManageActivity, body, error));
                return;
            }
            case 1: {
                appManageActivity.runOnUiThread(new ManageToastTask(appManageActivity, error, 0));
                return;
            }
            default: {
                appManageActivity.runOnUiThread(new ManageToastTask(appManageActivity, error, 1));
                return;
            }
        }
    }
}
