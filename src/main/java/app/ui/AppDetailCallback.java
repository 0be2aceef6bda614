/*
 * Takes a three-value server response and posts a toast task to the owning activity's UI thread,
 * choosing the task type and target activity by mode. Modes 0 and 1 build an AppDetailToastTask
 * with the same mode number and the response message. Any other mode casts the target to
 * MyAppsActivity and posts a ToastRunnable that gets no message. The result code is never read.
 */
package app.ui;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MyAppsActivity;

public final class AppDetailCallback implements ResponseCallback3 {
    public final int mode;
    public final base.BaseActivity target;
    public final boolean published;

    public AppDetailCallback(base.BaseActivity callback, boolean isPublished, int mode) {
        this.mode = mode;
        this.target = callback;
        this.published = isPublished;
    }

    @Override
    public void onResponse(int resultCode, String message, boolean success) {
        switch (mode) {
            case 0: {
                AppDetailActivity activity = (AppDetailActivity) target;
                boolean isPublished = published;
                Runnable mainTask = new AppDetailToastTask(activity, success, isPublished, message, 0);
                activity.runOnUiThread(mainTask);
                break;
            }
            case 1: {
                AppDetailActivity activity2 = (AppDetailActivity) target;
                boolean isPublished2 = published;
                Runnable mainTask = new AppDetailToastTask(activity2, success, isPublished2, message, 1);
                activity2.runOnUiThread(mainTask);
                break;
            }
            default: {
                MyAppsActivity activity3 = (MyAppsActivity) target;
                activity3.runOnUiThread(new ToastRunnable(activity3, success, published, 2));
                break;
            }
        }
    }
}
