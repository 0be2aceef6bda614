/*
 * Reports the outcome of setting a user's role. The toast is a prefix plus either the chosen
 * option label or the error code. On success the list is reloaded through loadUsers.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.UsersActivity;

public final class UserRoleUpdateRunnable implements Runnable {
    public final MultiListAdapter holder;
    public final boolean success;
    public final String[] options;
    public final int index;
    public final int errorCode;

    public UserRoleUpdateRunnable(MultiListAdapter host, boolean success, String[] which, int index, int code) {
        this.holder = host;
        this.success = success;
        this.options = which;
        this.index = index;
        this.errorCode = code;
    }

    @Override
    public final void run() {
        // holder.owner must be a UsersActivity; the cast fails otherwise.
        UsersActivity activity = (UsersActivity) this.holder.owner;
        StringBuilder stringBuilder = new StringBuilder(this.success ? "\u5df2\u8bbe\u4e3a" : "\u8bbe\u7f6e\u5931\u8d25: ");
        if (!this.success) {
            stringBuilder.append(this.errorCode);
        } else {
            // index selects the label from options and must be in range. Example: options
            // {"a","b"} with index 1 shows "b".
            stringBuilder.append(this.options[this.index]);
        }
        Toast.makeText(activity, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
        if (this.success) {
            activity.loadUsers();
        }
    }
}
