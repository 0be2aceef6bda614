/*
 * Click handler for a message row in MessageAdminActivity, with its behaviour fixed by the action
 * code given at construction. Action 0 flips the message's "enabled" flag on the server with a
 * PATCH request, and the outcome goes to a MessageAdminCallback of type 2. Any other code opens a
 * delete confirmation whose positive button hands the message to AdminDialogClickListener type 10.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.MessageAdminActivity;

import org.json.JSONObject;

public final class MessageActionListener implements View.OnClickListener {
    public final int action;
    public final MessageAdminActivity activity;
    public final JSONObject message;
    public MessageActionListener(MessageAdminActivity activity, JSONObject message, int action) {
        this.action = action;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MessageAdminActivity messageAdminActivity = this.activity;
                JSONObject message = this.message;
                String id = message.optString("id");
                // Sends the inverse of the current flag; a missing "enabled" reads as false, so
                // the request then sends true.
                boolean enabled = !message.optBoolean("enabled");
                MessageAdminCallback callback = new MessageAdminCallback(messageAdminActivity, 2);
                okhttp3.OkHttpClient client = ApiClient.httpClient;
                try {
                    JSONObject body = new JSONObject();
                    body.put("enabled", enabled);
                    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(
                            okhttp3.MediaType.parse("application/json; charset=utf-8"), body.toString());
                    // The Cookie header falls back to an empty string when no session cookie is
                    // stored, and the message id is appended directly to the path.
                    ApiClient.enqueueRequest(new okhttp3.Request.Builder().url(ApiClient.base + "/api/admin/messages/" + id)
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                            .patch(requestBody).build(), callback);
                } catch (Exception e) {
                    // Errors thrown while building or enqueueing the request go to the same
                    // callback as a failure carrying the exception message, so the activity
                    // handles both kinds of failure in one place.
                    callback.onResponse(0, e.getMessage(), false);
                }
                return;
            }
            default: {
                MessageAdminActivity messageAdminActivity = this.activity;
                JSONObject message = this.message;
                base.AlertDialogBuilder builder = new base.AlertDialogBuilder(messageAdminActivity);
                builder.setTitle("删除消息");
                builder.setMessage("删除后不可恢复，确定？");
                builder.setPositiveButton("删除", new AdminDialogClickListener(messageAdminActivity, 10, message));
                // A null listener lets the negative button simply dismiss the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            }
        }
    }
}
