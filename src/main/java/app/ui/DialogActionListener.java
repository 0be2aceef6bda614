/*
 * Handles a tap on an Android dialog for one of four behaviours chosen by an action code, using
 * five untyped slots whose meaning changes per case. Case 0 searches users by the typed keyword,
 * and case 1 adds a picked developer to caller-owned selection lists and relabels a button. Case 2
 * requests a sign-on ticket for another app, and the default branch changes a user's role with a
 * PATCH. The lists used by case 1 are the caller's own objects, so each addition is visible to the
 * code that built the dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

import org.json.JSONObject;

public final class DialogActionListener implements DialogInterface.OnClickListener {

	/**
	 * The slot names fit one use only; each case casts them differently, for example in case 2
	 * input holds the request id and button holds a slug.
	 */
	public final int action;
	public final Object host;
	public final Object input;
	public final Object names;
	public final Object selected;
	public final Object button;

	public DialogActionListener(Object host, Object input, Object names, Object selected, Object button, int action) {
		this.action = action;
		this.host = host;
		this.input = input;
		this.names = names;
		this.selected = selected;
		this.button = button;
	}

	/**
	 * Fixes action 1. In that case names holds the values added to selected, indexed by which;
	 * selected holds the slugs already picked; host holds display names indexed by which; and
	 * input collects the short names shown on the button.
	 */
	public DialogActionListener(ArrayList names, List selected, ArrayList host, List input, Button button) {
        this.action = 1;
		this.names = names;
		this.selected = selected;
		this.host = host;
		this.input = input;
		this.button = button;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.action) {
            case 0 -> {
                AppDetailActivity activity = (AppDetailActivity)this.host;
                EditText slugInput = (EditText)this.input;
                List slugList = (List)this.names;
                List nameList = (List)this.selected;
                Button addButton = (Button)this.button;
                String keyword = slugInput.getText().toString().trim();
                // A keyword that is blank after trimming skips the search and gives no feedback.
                if (!keyword.isEmpty()) {
                    ApiClient.searchUsers(keyword, new ResultCallback2(activity, slugList, nameList, addButton, 0));
                }
            }
            case 1 -> {
                List nicknames = (List)this.names;
                List slugs = (List)this.selected;
                List names = (List)this.host;
                List slugsList = (List)this.input;
                TextView button = (Button)this.button;
                // which is the index of the tapped dialog item, so names and host must be parallel
                // to the dialog's item order.
                String slug = (String)nicknames.get(which);
                // Picking an entry that is already selected leaves both lists and the label
                // unchanged.
                if (!slugs.contains(slug)) {
                    slugs.add(slug);
                    String name = (String)names.get(which);
                    // Keep only the part before the full-width bracket
                    slugsList.add(name.substring(0, name.indexOf("（")));
                    // Example: after picking entries whose names start with A and B before the
                    // bracket, the label ends in (2)：A&B.
                    button.setText("添加开发者(" + slugs.size() + ")：" + TextUtils.join("&", slugsList));
                }
            }
            case 2 -> {
                Activity activity = (Activity)this.host;
                String requestId = (String)this.input;
                String targetAppId = (String)this.names;
                String slug = (String)this.button;
                // The dialog closes before the body is built, so if JSON building fails the method
                // returns with the dialog gone and no request sent.
                dialog.dismiss();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                String json;
                try {
                    // The body carries the target app id, the request id and this device's id.
                    json = new JSONObject().put("target_app_id", targetAppId).put("request_id", requestId).put("device_id", com.google.android.material.timepicker.AppHelpers.deviceId()).toString();
                } catch (Exception e) {
                    return;
                }
                Request.Builder builder = new Request.Builder()
                        .url(ApiClient.base + "/api/sso/ticket")
                        .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                        .post(RequestBody.create(mediaType, json));
                Call call = ApiClient.httpClient.newCall(builder.build());
                // The call runs asynchronously; SignResponseCallback in mode 2 gets the activity,
                // slug and request id for handling the response.
                SignResponseCallback callback = new SignResponseCallback(activity, slug, requestId, 2);
                ((RealCall)call).enqueue(callback);
            }
            default -> {
                MultiListAdapter adapter = (MultiListAdapter)this.host;
                String[] options = (String[])this.input;
                String currentStatus = (String)this.names;
                JSONObject user = (JSONObject)this.selected;
                String[] roleLabels = (String[])this.button;
                String role = options[which];
                // Choosing the role the user already has only closes the dialog; no request is
                // sent.
                if (role.equals(currentStatus)) {
                    dialog.dismiss();
                } else {
                    String userId = user.optString("id");
                    // The tapped index and roleLabels go to UsersCallback along with the adapter.
                    UsersCallback callback = new UsersCallback(adapter, roleLabels, which);
                    try {
                        String json = new JSONObject().put("role", role).toString();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                        ApiClient.enqueueRequest(new Request.Builder().url(ApiClient.base + "/api/admin/users/" + userId).patch(body).header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").build(), callback);
                    } catch (Exception e) {
                        // Build failures reach the callback with code -1; the dialog then closes
                        // in both outcomes.
                        callback.onResponse(-1, e.getMessage(), false);
                    }
                    dialog.dismiss();
                }
            }
        }
    }
}
