/*
 * Handles clicks on ProfileActivity. Kind 0 is the follow action, kinds 1 to 3 select tabs 0 to 2,
 * and any other kind selects tab 3. Following requires login, and on one's own profile it fetches
 * the follower list instead. Otherwise it disables the button and posts a follow request, whose
 * result flows through ResponseCallback2 kind 6 into ProfileResultCallback kind 1.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.bralelix.client.ProfileActivity;

import org.json.JSONObject;

public final class ProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ProfileActivity a = this.activity;
        switch (kind) {
            case 0:
                if (!ApiClient.isLoggedIn()) {
                    Toast.makeText(a, "请先登录后再关注", Toast.LENGTH_SHORT).show();
                } else if (a.uid != null && a.uid.equals(ApiClient.getUserId())) {
                    // Own profile: show the follower list instead of following
                    boolean isSelf = a.uid != null && a.uid.equals(ApiClient.getUserId());
                    if (isSelf || "admin".equals(ApiClient.prefs.getString("userRole", ""))) {
                        // The followers of this profile's uid are fetched, and the result is
                        // handled by ProfileResultCallback kind 0.
                        ApiClient.getFollowers(a.uid, new ProfileResultCallback(a, 0));
                    } else {
                        Toast.makeText(a, "仅本人和管理员可以查看粉丝名单", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The button is disabled before the request is sent so repeated taps cannot
                    // send duplicate follows; it is not re-enabled anywhere in this method.
                    a.followButton.setEnabled(false);
                    String targetId = a.uid;
                    ProfileResultCallback callback = new ProfileResultCallback(a, 1);
                    try {
                        // The body is an empty JSON object and the target lives only in the path,
                        // e.g. uid 42 posts to base + "/api/users/42/follow"; a missing cookie is
                        // sent as an empty Cookie header.
                        JSONObject payload = new JSONObject();
                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .url(ApiClient.base + "/api/users/" + targetId + "/follow")
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
                                        payload.toString())).build();
                        okhttp3.Call call = ApiClient.httpClient.newCall(request);
                        // Kind 6 passes the status code, the body (or "" if absent) and
                        // isSuccessful(), and reports transport errors as code -1 with
                        // e.toString().
                        call.enqueue(new ResponseCallback2(callback, 6));
                    } catch (Exception e) {
                        // A failure while building the request reaches the callback in the same -1
                        // shape as a network failure, so it handles both alike.
                        callback.onResponse(-1, e.toString(), false);
                    }
                } break;
            case 1:
                a.selectTab(0);
                break;
            case 2:
                a.selectTab(1);
                break;
            case 3:
                a.selectTab(2);
                break;
            default:
                a.selectTab(3);
        }
    }
}
