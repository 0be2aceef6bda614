/*
 * Handles the dialog buttons on the requests screen. Kind 0 sends an authenticated DELETE for the
 * request, and the default kind hands the request id to loadMyApps once a session is present.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** RequestsActivity 对话框按钮：kind 0=删除需求, 其余=回应需求（需登录）。 */
public final class RequestClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final RequestsActivity activity;
    public final String requestId;

    public RequestClickListener(RequestsActivity activity, String requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // RequestsCallback kind 2 handles the delete result.
                RequestsCallback callback = new RequestsCallback(activity, 2);
                OkHttpClient client = ApiClient.httpClient;
                // DELETE to /api/requests/{requestId}. An empty Cookie header is sent when
                // getCookie returns null.
                ApiClient.enqueueRequest(new Request.Builder().url(ApiClient.base + "/api/requests/" + requestId).header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").delete().build(), callback);
                break;
            }
            default: {
                RequestsActivity requestsActivity = activity;
                String appId = requestId;
                // Guest mode blocks this even with a login present, and both cases show the same
                // login prompt.
                if (!ApiClient.guestMode && ApiClient.isLoggedIn()) {
                    // requestId is passed as the id argument of loadMyApps.
                    requestsActivity.loadMyApps(appId);
                } else {
                    Toast.makeText(requestsActivity, "登录后才能回应需求", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
