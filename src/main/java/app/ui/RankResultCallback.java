/*
 * Forwards a ranking response to RankDataRunnable on the UI thread with the success flag, code and
 * body. Mode 0 selects runnable mode 0 and every other mode selects 1.
 */
package app.ui;

import com.bralelix.client.RankActivity;

public final class RankResultCallback implements ResponseCallback3 {

    public final RankActivity activity;

    public final int mode;

    public RankResultCallback(RankActivity targetActivity, int selectionMode) {
        this.mode = selectionMode;
        this.activity = targetActivity;
    }

    @Override
    public final void onResponse(int responseCode, String responseBody, boolean isSuccess) {
        if (mode == 0) {
            activity.runOnUiThread(new RankDataRunnable(activity, isSuccess, responseCode, responseBody, 0));
        } else {
            activity.runOnUiThread(new RankDataRunnable(activity, isSuccess, responseCode, responseBody, 1));
        }
    }
}
