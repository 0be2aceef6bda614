/*
 * Applies the result of an unfollow request to the fragment's UI. On success it removes the user
 * from the shown list, refreshes the list and updates the follow-count button. Otherwise it shows
 * a failure toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

public final class UnfollowRunnable implements Runnable {
    public final MineFragment owner;
    public final boolean following;
    public final String userName;
    public final List userIds;
    public final int position;
    public final List userNames;
    public final ArrayAdapter adapter;
    public final DialogInterface dialog;

    public UnfollowRunnable(MineFragment owner, boolean following, String userName, List userIds, int position, List userNames, ArrayAdapter adapter, DialogInterface dialog) {
        this.owner = owner;
        this.following = following;
        this.userName = userName;
        this.userIds = userIds;
        this.position = position;
        this.userNames = userNames;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MineFragment fragment = this.owner;
        if (this.following) {
            Toast.makeText(fragment.getContext(), "已取消关注「" + this.userName + "」", Toast.LENGTH_SHORT).show();
            // The two lists are parallel, so the same index is removed from each. Because position
            // is an int, List.remove(int) removes by index, and the index must be in range for
            // both lists.
            this.userIds.remove(this.position);
            this.userNames.remove(this.position);
            this.adapter.notifyDataSetChanged();
            // Once the list is empty, the dialog is closed if one was given.
            if (this.userNames.isEmpty()) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
            }
            View root = fragment.getView();
            // A missing fragment view or a missing tagged button skips the label update.
            Button button = root == null ? null : (Button) root.findViewWithTag("btn_my_follows");
            if (button != null) {
                button.setText("我的关注 " + this.userNames.size());
            }
        } else {
            Toast.makeText(fragment.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }
}
