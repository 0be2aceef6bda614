/*
 * Posts a UserRoleUpdateRunnable to the UsersActivity that owns the adapter, passing the refresh
 * flag, role list, row index and status. The id argument is unused.
 */
package app.ui;

import com.bralelix.client.UsersActivity;

public final class UsersCallback implements ResponseCallback3 {
    public final MultiListAdapter holder;
    public final String[] roles;
    public final int index;

    public UsersCallback(MultiListAdapter holder, String[] roles, int index) {
        this.holder = holder;
        this.roles = roles;
        this.index = index;
    }

    @Override
    public void onResponse(int status, String id, boolean refresh) {
        ((UsersActivity) holder.owner).runOnUiThread(new UserRoleUpdateRunnable(holder, refresh, roles, index, status));
    }
}
