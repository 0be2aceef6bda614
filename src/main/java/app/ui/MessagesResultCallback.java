/*
 * Moves network results for MessagesActivity onto its UI thread by posting a runnable per mode.
 * Modes 0, 1 and 2 map to MessageListRunnable modes 1, 2 and 0: reviews, claims and notifications.
 * Modes 3 and 4 map to MessagesResultTask modes 0 and 2, and all other modes map to mode 1. The
 * status code is dropped; only the success flag and, for lists, the body are passed on.
 */
package app.ui;

import com.bralelix.client.MessagesActivity;

public final class MessagesResultCallback implements ResponseCallback3 {
    public final int mode;
    public final MessagesActivity activity;

    public MessagesResultCallback(MessagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int unused, String body, boolean ok) {
        switch (this.mode) {
            // The callback and runnable mode numbers differ, so edit this mapping together with
            // the callers that choose a mode.
            case 0:
                this.activity.runOnUiThread(new MessageListRunnable(this.activity, ok, body, 1));
                return;
            case 1:
                this.activity.runOnUiThread(new MessageListRunnable(this.activity, ok, body, 2));
                return;
            case 2:
                this.activity.runOnUiThread(new MessageListRunnable(this.activity, ok, body, 0));
                return;
            case 3:
                this.activity.runOnUiThread(new MessagesResultTask(this.activity, ok, 0));
                return;
            case 4:
                this.activity.runOnUiThread(new MessagesResultTask(this.activity, ok, 2));
                return;
            default:
                this.activity.runOnUiThread(new MessagesResultTask(this.activity, ok, 1));
                return;
        }
    }
}
