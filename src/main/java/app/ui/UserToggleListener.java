/*
 * Asks for confirmation before enabling or disabling a user account from a row in the users list.
 * The title and message change with enable and include the user's name. The positive button passes
 * the adapter, the user JSON and the flag to a VersionToggleListener in mode 1, so nothing happens
 * unless the user confirms.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.UsersActivity;

import base.AlertDialogBuilder;

import org.json.JSONObject;

public final class UserToggleListener implements View.OnClickListener {

	public final MultiListAdapter viewHolder;
	public final boolean enable;
	public final JSONObject user;

	public UserToggleListener(MultiListAdapter viewHolder, boolean enable, JSONObject user) {
		this.viewHolder = viewHolder;
		this.enable = enable;
		this.user = user;
	}

	@Override
	public final void onClick(View view) {
        MultiListAdapter viewHolder = this.viewHolder;
        // The adapter's owner must be a UsersActivity because it is cast before the dialog is
        // built.
        AlertDialogBuilder dialog = new AlertDialogBuilder((UsersActivity) viewHolder.owner);
        boolean enable = this.enable;
        dialog.setTitle(enable ? "启封用户" : "封停用户");
        // optString returns an empty string when the user JSON has no name, so the message still
        // builds.
        dialog.setMessage("确定对 " + this.user.optString("name") + " 执行" + (enable ? "启封" : "封停") + "？");
        dialog.setPositiveButton("确定", new VersionToggleListener(1, viewHolder, this.user, enable));
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
}
