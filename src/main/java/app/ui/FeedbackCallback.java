package app.ui;

import com.bralelix.client.FeedbackActivity;

/**
 * Both branches post through runOnUiThread, whatever thread calls onResponse. Mode 0 forwards
 * code, message and flag, and any other mode forwards only the flag.
 */
public final class FeedbackCallback implements ResponseCallback3 {
    public final int mode;
    public final FeedbackActivity activity;

    public FeedbackCallback(FeedbackActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int i, String str, boolean z) {
        int i2 = this.mode;
        FeedbackActivity activity = this.activity;
        switch (i2) {
            case 0:
                int i3 = FeedbackActivity.FLAG_NONE;
                activity.getClass();
                activity.runOnUiThread(new CatAppsUiTask(activity, z, i, str, 2));
                return;
            default:
                int i4 = FeedbackActivity.FLAG_NONE;
                activity.getClass();
                activity.runOnUiThread(new UiActionRunnable(activity, z, 2));
                return;
        }
    }
}
