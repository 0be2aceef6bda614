/*
 * Passes a DonationListActivity response to the main thread as a DonationListLoader. The HTTP code
 * is ignored.
 */
package app.ui;

import android.widget.LinearLayout;

import com.bralelix.client.DonationListActivity;

/** DonationListActivity 的请求回调，结果交回主线程处理。 */
public final class DonationResultHandler implements ResponseCallback3 {
    public final DonationListActivity activity;
    public final LinearLayout container;
    public final boolean success;

    public DonationResultHandler(DonationListActivity activity, LinearLayout container, boolean success) {
        this.activity = activity;
        this.container = container;
        this.success = success;
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        DonationListActivity activity = this.activity;
        // Two flags reach the loader: success from this response, and this.success, which was
        // fixed when the handler was built.
        activity.runOnUiThread(new DonationListLoader(activity, success, body, container, this.success));
    }
}
