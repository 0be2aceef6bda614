/*
 * Runnable that shows the stored message as a toast on the stored activity, so the toast can be
 * passed to anything that accepts a Runnable.
 */
package app.ui;

import android.app.Activity;

/**
 * Every type value makes the same AppHelpers.toast call with the stored activity and message.
 */
public final class MessageToastRunnable implements Runnable {
    /**
     * Selects a branch in run but does not change what is shown.
     */
    public final int type;
    public final Activity activity;
    public final String message;

    public MessageToastRunnable(Activity activity, String message, int type) {
        this.type = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                com.google.android.material.timepicker.AppHelpers.toast(this.activity, this.message);
                break;
            default:
                com.google.android.material.timepicker.AppHelpers.toast(this.activity, this.message);
                break;
        }
    }
}
