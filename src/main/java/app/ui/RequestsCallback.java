/*
 * Forwards request-list results onto the RequestsActivity UI thread. A loaded list always goes to
 * ResponseHandler2 code 11, whatever the mode. A single response picks its runnable by mode: 1
 * passes the string to ResponseHandler2 code 12, and 2 builds RequestResultRunnable2 variant 1.
 * Any other value, 0 included, gets variant 0. The index argument is never used.
 */
package app.ui;

import com.bralelix.client.RequestsActivity;

import java.util.ArrayList;

public final class RequestsCallback implements SelectionListener, ResponseCallback3 {
    public final int mode;
    public final RequestsActivity activity;

    public RequestsCallback(RequestsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onListLoaded(ArrayList list, boolean refresh) {
        activity.runOnUiThread(new ResponseHandler2(11, activity, list, refresh));
    }

    @Override
    public void onResponse(int index, String anonymous, boolean enabled) {
        RequestsActivity requestsActivity;
        Runnable runnable;
        switch (mode) {
            default: {
                requestsActivity = activity;
                runnable = new RequestResultRunnable2(requestsActivity, enabled, 0);
                break;
            }
            case 1: {
                requestsActivity = activity;
                runnable = new ResponseHandler2(12, requestsActivity, anonymous, enabled);
                break;
            }
            case 2: {
                requestsActivity = activity;
                runnable = new RequestResultRunnable2(requestsActivity, enabled, 1);
                break;
            }
        }
        requestsActivity.runOnUiThread(runnable);
    }
}
