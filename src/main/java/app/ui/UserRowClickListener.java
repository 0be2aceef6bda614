/*
 * Handles clicks on rows in a user list, reaching the UsersActivity through the adapter's owner.
 * Mode 0 opens the clicked user's profile with the intent from ProfileActivity.createIntent. Any
 * other mode opens a single-choice dialog for setting the user's role level, and
 * DialogActionListener in mode 3 handles the choice.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.bralelix.client.ProfileActivity;
import com.bralelix.client.UsersActivity;

import org.json.JSONObject;

public final class UserRowClickListener implements View.OnClickListener {
    public final int mode;
    public final MultiListAdapter holder;
    public final JSONObject user;

    public UserRowClickListener(MultiListAdapter holder, JSONObject user, int i) {
        this.mode = i;
        this.holder = holder;
        this.user = user;
    }
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                UsersActivity activity = (UsersActivity) this.holder.owner;
                JSONObject user = this.user;
                Intent intent = ProfileActivity.createIntent(activity, user.optString("id"));
                activity.startActivity(intent);
                return;
            }
            default: {
                MultiListAdapter adapter = this.holder;
                JSONObject user2 = this.user;
                // A missing role defaults to "publisher", and the preselected index starts at 1,
                // which is also "publisher". An unknown role therefore preselects index 1 as well,
                // while for example "senior" gives index 3.
                String currentRole = user2.optString("role", "publisher");
                String[] roleKeys = {"user", "publisher", "admin", "senior", "top"};
                String[] roleLabels = {"普通用户", "发布者", "普通管理员", "高级管理员", "顶级管理员"};

                int selectedIndex = 1;
                for (int i = 0; i < roleKeys.length; i++) {
                    if (roleKeys[i].equals(currentRole)) selectedIndex = i;
                }

                base.AlertDialogBuilder builder =
                        new base.AlertDialogBuilder((UsersActivity) adapter.owner);
                builder.setTitle("设置等级 - " + user2.optString("name"));
                // The listener gets the role keys, labels, current role and user, so it can map
                // the picked index back to a key.
                DialogActionListener clickListener =
                        new DialogActionListener(adapter, roleKeys, currentRole,
                                user2, roleLabels, 3);
                // checkedItem preselects the current role.
                builder.setSingleChoiceItems(roleLabels, selectedIndex, clickListener);
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            }
        }
    }
}
