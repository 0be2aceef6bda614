/*
 * Clears a shared one-element boolean flag when a dialog is dismissed, so code holding the same
 * array can see that the dialog is gone.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.AppDetailActivity;

public final class DismissFlagListener implements DialogInterface.OnDismissListener {

    public final boolean[] flag;

    public DismissFlagListener(boolean[] zArr) {
        this.flag = zArr;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        this.flag[0] = false;
    }
}
