package app.ui;

import com.bralelix.client.MessageAdminActivity;

/**
 * Modes 0 to 2 are handled explicitly. Every other value, including negatives, takes the default
 * branch.
 */
public final class MessageAdminCallback implements ResponseCallback3 {
    // selects which result handler is posted to the UI thread
    public final int mode;
    public final MessageAdminActivity activity;

    public MessageAdminCallback(MessageAdminActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int i, String str, boolean z) {
        int i2 = this.mode;
        MessageAdminActivity activity = this.activity;
        switch (i2) {
            case 0:
                // The trailing 4 selects the CatAppsUiTask variant for this screen.
                // FeedbackCallback passes 2 to the same class.
                activity.runOnUiThread(new CatAppsUiTask(activity, z, i, str, 4));
                return;
            case 1:
                activity.runOnUiThread(new ResponseHandler2(8, activity, str, z));
                return;
            case 2:
                // Modes 2 and default differ only in the variant passed, 0 versus 1.
                activity.runOnUiThread(new ResultToastTask(activity, z, 0));
                return;
            default:
                activity.runOnUiThread(new ResultToastTask(activity, z, 1));
                return;
        }
    }
}
