/*
 * Sends a review response to the activity's UI thread as a ReviewResultRunnable. Kind 0 selects
 * mode 1, the submit-result branch; any other kind selects mode 0, which handles the
 * existing-review query.
 */
package app.ui;

import com.bralelix.client.ReviewActivity;

public final class ReviewCallback implements ResponseCallback3 {
    public final int kind;
    public final ReviewActivity activity;

    public ReviewCallback(ReviewActivity reviewActivity, int i) {
        kind = i;
        activity = reviewActivity;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        switch (kind) {
            case 0: {
                activity.runOnUiThread(new ReviewResultRunnable(activity, success, body, 1));
                break;
            }
            default: {
                activity.runOnUiThread(new ReviewResultRunnable(activity, success, body, 0));
                break;
            }
        }
    }
}
