/*
 * Shows the outcome of a message or claim action as a toast and reloads the affected list. Actions
 * 0 and 1 report a rejection or an approval and always reload notifications. Any other action
 * reports a handled claim and reloads claims only on success. Every failure shows the same generic
 * text.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.MessagesActivity;

public final class MessagesResultTask implements Runnable {
    public final int action;
    public final MessagesActivity activity;
    public final boolean success;

    public MessagesResultTask(MessagesActivity activity, boolean success, int action) {
        this.action = action;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        String failed = "操作失败";
        switch (action) {
            case 0:
                Toast.makeText(activity, success ? "已拒绝并删除" : failed, Toast.LENGTH_SHORT).show();
                activity.loadNotifications();
                return;
            case 1:
                Toast.makeText(activity, success ? "已通过" : failed, Toast.LENGTH_SHORT).show();
                activity.loadNotifications();
                return;
            default:
                Toast.makeText(activity, success ? "已处理并通知申领人" : failed, Toast.LENGTH_SHORT).show();
                if (success) {
                    activity.loadClaims();
                }
                return;
        }
    }
}
