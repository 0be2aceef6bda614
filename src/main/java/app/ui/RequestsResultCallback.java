/*
 * A network callback for RequestsActivity that moves a response onto the UI thread as a
 * RequestDialogTask. It passes the body, the stored query and the success flag. Kind 0 builds task
 * kind 0 and every other kind builds task kind 1. The response code is not passed on.
 */
package app.ui;

import com.bralelix.client.RequestsActivity;

public final class RequestsResultCallback implements ResponseCallback3 {

    public final RequestsActivity activity;

    public final String query;
    public final int kind;

    public RequestsResultCallback(RequestsActivity activity, String query, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        int kind = this.kind;
        RequestsActivity activity = this.activity;
        switch (kind) {
            case 0:
                String query = this.query;
                activity.runOnUiThread(new RequestDialogTask(0, activity, body, query, success));
                return;
            default:
                String query2 = this.query;
                activity.runOnUiThread(new RequestDialogTask(1, activity, body, query2, success));
                return;
        }
    }
}
