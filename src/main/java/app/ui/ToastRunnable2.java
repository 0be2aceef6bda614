/*
 * Shows the result of a MyAppsActivity action on the UI thread: mode 0 reports a delete, and other
 * modes report a save. On success both show a toast and reload through loadApps; a failure only
 * shows a toast.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.MyAppsActivity;

public final class ToastRunnable2 implements Runnable {
    public final int mode;
    public final MyAppsActivity activity;
    public final boolean success;

    public ToastRunnable2(MyAppsActivity activity, boolean success, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (this.success) {
                    Toast.makeText(this.activity, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                    this.activity.loadApps();
                    return;
                }
                Toast.makeText(this.activity, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            default:
                // The toast text is chosen by success, and the reload happens only on success.
                Toast.makeText(this.activity, this.success ? "\u6807\u8bb0\u5df2\u4fdd\u5b58" : "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (this.success) {
                    this.activity.loadApps();
                    return;
                }
                return;
        }
    }
}
