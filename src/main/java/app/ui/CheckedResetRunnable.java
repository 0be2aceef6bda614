/*
 * Unchecks one of two checkboxes on the upload screen: scheduledDeleteCheck for kind 0 and
 * scheduledShowCheck for any other kind.
 */
package app.ui;

import com.bralelix.client.UploadAppActivity;

public final class CheckedResetRunnable implements Runnable {
    public final int kind;
    public final UploadAppActivity activity;

    public CheckedResetRunnable(UploadAppActivity uploadAppActivity, int i) {
        kind = i;
        activity = uploadAppActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Unchecks without triggering the activity's change handling
                activity.ignoreCheckChange = true;
                // setChecked notifies its checked-change listener synchronously, so the flag must
                // already be true here and is cleared only after the call returns.
                activity.scheduledDeleteCheck.setChecked(false);
                activity.ignoreCheckChange = false;
                break;
            }
            default: {
                activity.ignoreCheckChange = true;
                activity.scheduledShowCheck.setChecked(false);
                activity.ignoreCheckChange = false;
                break;
            }
        }
    }
}
