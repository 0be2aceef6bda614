/*
 * Finishes a save or publish request on the requests screen. It dismisses the progress dialog,
 * shows a toast chosen by the success flag, and on success only reloads the list through
 * loadRequests. Mode 0 and every other mode differ only in the toast texts.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

public final class RequestResultRunnable implements Runnable {
    public final int mode;
    public final RequestsActivity activity;
    public final ProgressDialog dialog;
    public final boolean success;

    /**
     * The mode is the last argument here but is stored first. Callers must pass 0 for the save
     * texts and any other value for the publish texts.
     */
    public RequestResultRunnable(RequestsActivity requestsActivity, ProgressDialog progressDialog, boolean z, int i) {
        this.mode = i;
        this.activity = requestsActivity;
        this.dialog = progressDialog;
        this.success = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        boolean z = this.success;
        RequestsActivity requestsActivity = this.activity;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                // Any exception from dismissing is swallowed, so the toast and the reload still
                // run.
                try {
                    dialog.dismiss();
                } catch (Exception unused) {
                }
                Toast.makeText(requestsActivity, z ? "\u5df2\u4fdd\u5b58" : "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (z) {
                    // A failed request leaves the list as it is, without reloading.
                    requestsActivity.loadRequests();
                    return;
                }
                return;
            default:
                try {
                    dialog.dismiss();
                } catch (Exception unused2) {
                }
                Toast.makeText(requestsActivity, z ? "\u5df2\u53d1\u5e03" : "\u53d1\u5e03\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (z) {
                    requestsActivity.loadRequests();
                    return;
                }
                return;
        }
    }
}
