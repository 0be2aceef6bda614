/*
 * Moves a ResponseCallback3 result onto FeedbackActivity's UI thread. Mode 0 posts CatAppsUiTask
 * with the code, the text and the flag. Any other mode posts UiActionRunnable with only the flag.
 */
package app.ui;

import com.bralelix.client.FeedbackActivity;

public final class FeedbackCallback implements ResponseCallback3 {
    public final int mode;
    public final FeedbackActivity activity;

    public FeedbackCallback(FeedbackActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int i, String str, boolean z) {
        FeedbackActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.runOnUiThread(new CatAppsUiTask(activity, z, i, str, 2));
                return;
            default:
                activity.runOnUiThread(new UiActionRunnable(activity, z, 2));
                return;
        }
    }
}
