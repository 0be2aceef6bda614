/*
 * Finishes a message-admin request on the activity. Success reloads the message list through
 * loadMessages, and failure shows a toast. Mode 0 uses a general failure text, while every other
 * mode uses a delete-failure text.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.MessageAdminActivity;

public final class ResultToastTask implements Runnable {
    public final int mode;
    public final MessageAdminActivity activity;
    public final boolean success;

    public ResultToastTask(MessageAdminActivity activity, boolean success, int i) {
        this.mode = i;
        this.activity = activity;
        this.success = success;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MessageAdminActivity activity = this.activity;
                boolean success = this.success;
                if (success) {
                    activity.loadMessages();
                } else {
                    Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                }
                return;

            default:
                MessageAdminActivity activity2 = this.activity;
                boolean ok = this.success;
                if (ok) {
                    activity2.loadMessages();
                } else {
                    Toast.makeText(activity2, "删除失败", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
