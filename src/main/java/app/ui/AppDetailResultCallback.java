/*
 * Moves a response onto the activity's UI thread, choosing one of three result tasks and a
 * sub-mode from the mode given at construction. ApiResultTask receives the body and success flag,
 * AppDetailResultTask also receives the status code, and AppDetailResultTask2 receives only the
 * success flag.
 */
package app.ui;

import com.bralelix.client.AppDetailActivity;

public final class AppDetailResultCallback implements ResponseCallback3 {
    public final int mode;
    public final AppDetailActivity activity;

    public AppDetailResultCallback(AppDetailActivity appDetailActivity, int i) {
        mode = i;
        activity = appDetailActivity;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        // Mapping: modes 0, 1, 2, 5, 6, 7 and 8 use ApiResultTask with sub-modes 1, 0, 2, 6, 5, 3
        // and 4. Modes 4, 9 and 11 use AppDetailResultTask with 0, 1 and 2. Modes 3 and 10 use
        // AppDetailResultTask2 with 0 and 1.
        switch (mode) {
            case 0:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 1));
                return;

            case 1:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 0));
                return;

            case 2:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 2));
                return;

            case 3:
                activity.runOnUiThread(new AppDetailResultTask2(activity, success, 0));
                return;

            case 4:
                activity.runOnUiThread(new AppDetailResultTask(activity, success, body, code, 0));
                return;

            case 5:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 6));
                return;

            case 6:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 5));
                return;

            case 7:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 3));
                return;

            case 8:
                activity.runOnUiThread(new ApiResultTask(activity, success, body, 4));
                return;

            case 9:
                activity.runOnUiThread(new AppDetailResultTask(activity, success, body, code, 1));
                return;

            case 10:
                activity.runOnUiThread(new AppDetailResultTask2(activity, success, 1));
                return;

            case 11:
                activity.runOnUiThread(new AppDetailResultTask(activity, success, body, code, 2));
                return;

            // Mode 12 and every other unlisted value, negatives included, land here with sub-mode
            // 2.
            default:
                activity.runOnUiThread(new AppDetailResultTask2(activity, success, 2));
                return;
        }
    }
}
