/*
 * Sends the change the user confirmed in a dialog. Kind 0 PATCHes the version's enabled field and
 * leaves the answer to AppDetailResultCallback. Kind 1 calls updateUserStatus with this listener
 * as its callback, so onResponse handles kind 1's answer and posts it to the users screen's UI
 * thread.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.UsersActivity;

import org.json.JSONObject;

/**
 * Confirms a switch: kind 0 disables or restores a version on its detail page (host
 * AppDetailActivity, item AppVersion, flag = disable); kind 1 suspends or restores a user (host
 * the users list's MultiListAdapter, item the user, flag = restore).
 */
public final class VersionToggleListener implements DialogInterface.OnClickListener, ResponseCallback3 {
    public final int kind;
    public final Object host;
    public final Object item;
    public final boolean flag;

    public VersionToggleListener(int kind, Object host, Object item, boolean flag) {
        this.kind = kind;
        this.host = host;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            AppDetailActivity activity = (AppDetailActivity) host;
            AppVersion version = (AppVersion) item;
            try {
                // enabled is the inverted flag, so flag true (disable) sends false. A JSON error
                // is swallowed and no request is sent.
                String body = new JSONObject().put("enabled", !flag).toString();
                ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/apps/" + activity.appInfo.id + "/versions/" + version.id)
                        .patch(okhttp3.RequestBody.create(body, okhttp3.MediaType.parse("application/json"))).build(),
                        new AppDetailResultCallback(activity, 6));
            } catch (Exception ignored) {
            }
        } else {
            // flag true restores the user to active and false suspends; a user without an id sends
            // an empty string.
            ApiClient.updateUserStatus(((JSONObject) item).optString("id"), flag ? "active" : "suspended", this);
        }
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        // The row update is posted through the adapter's owning UsersActivity so that it runs on
        // that activity's UI thread.
        MultiListAdapter adapter = (MultiListAdapter) host;
        ((UsersActivity) adapter.owner).runOnUiThread(new UiActionRunnable(adapter, success, 5));
    }
}
