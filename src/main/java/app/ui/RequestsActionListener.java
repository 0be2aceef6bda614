/*
 * Click handler for RequestsActivity buttons: action 0 closes the activity, and any other action
 * opens the new-request dialog, but only for a logged-in user.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

public final class RequestsActionListener implements View.OnClickListener {
    public final int action;
    public final RequestsActivity activity;
    public RequestsActionListener(RequestsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.activity.finish();
                return;
            }
            default: {
                RequestsActivity requestsActivity = this.activity;
                // A guest gets a toast asking them to log in first and no dialog; otherwise
                // showRequestDialog is called with all three arguments null.
                if (!ApiClient.isLoggedIn()) {
                    Toast.makeText(requestsActivity, "请先登录后再发需求", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    requestsActivity.showRequestDialog(null, null, null);
                    return;
                }
            }
        }
    }
}
