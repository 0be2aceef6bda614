/*
 * UI-thread runnable that reports the result of a request action on RequestsActivity with a toast.
 * Kind 0 is used for a response, and any other kind is used for a deletion.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

public final class RequestResultRunnable2 implements Runnable {
    public final int kind;
    public final RequestsActivity activity;
    public final boolean success;

    public RequestResultRunnable2(RequestsActivity activity, boolean success, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean z = this.success;
        RequestsActivity requestsActivity = this.activity;
        switch (i) {
            case 0:
                Toast.makeText(requestsActivity, z ? "回应成功" : "回应失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(requestsActivity, z ? "已删除" : "删除失败", Toast.LENGTH_SHORT).show();
                // Only a successful deletion reloads the requests list, so a failure leaves the
                // shown list unchanged.
                if (z) {
                    requestsActivity.loadRequests();
                }
                break;
        }
    }
}
