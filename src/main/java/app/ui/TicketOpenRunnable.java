/*
 * Runs one of two follow-up steps, chosen by the constructor that built it. Mode 0 turns a ticket
 * response into a link opened with a VIEW intent, and mode 1 marks the reading step as done and
 * saves the agreed version. The fields data, target, detail and code hold different types in each
 * mode. run casts them back to match, so each constructor only fits its own branch.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

public final class TicketOpenRunnable implements Runnable {
    public final int mode;
    public final Serializable data;
    public final int code;
    public final Activity activity;
    public final Object target;
    public final Object detail;

    /**
     * Mode 0. body is the response body, status the HTTP status, baseUrl the base URL and
     * requestId the request id.
     */
    public TicketOpenRunnable(String body, int status, Activity activity, String baseUrl, String requestId) {
        this.mode = 0;
        this.data = body;
        this.code = status;
        this.activity = activity;
        this.target = baseUrl;
        this.detail = requestId;
    }

    /**
     * Mode 1 constructor. zArr is a one-element flag shared with the caller, i is the version
     * passed to saveAgreedVersion, and the callback runs after saving.
     */
    public TicketOpenRunnable(boolean[] zArr, TextView textView, Activity activity, int i, ReadCompleteCallback readCompleteCallback) {
        this.mode = 1;
        this.data = zArr;
        this.target = textView;
        this.activity = activity;
        this.code = i;
        this.detail = readCompleteCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        int i2 = this.code;
        Object obj = this.detail;
        Object obj2 = this.target;
        Activity activity = this.activity;
        Serializable serializable = this.data;
        switch (i) {
            case 0:
                String body = (String) serializable;
                String baseUrl = (String) obj2;
                String requestId = (String) obj;
                try {
                    JSONObject jSONObject = new JSONObject(body);
                    // A link is opened only when the status is 200 and "ok" is true. A 200
                    // response with "ok" false, or any other status, goes to the error toast.
                    if (i2 == 200 && jSONObject.optBoolean("ok")) {
                        String string = jSONObject.getString("ticket");
                        StringBuilder sb = new StringBuilder();
                        sb.append(baseUrl);
                        // Appends the parameters with the right joiner: base "a/b" gives
                        // "a/b?ticket=T&request_id=R", while "a/b?x=1" gives
                        // "a/b?x=1&ticket=T&request_id=R".
                        sb.append(baseUrl.contains("?") ? "&" : "?");
                        sb.append("ticket=");
                        sb.append(string);
                        sb.append("&request_id=");
                        sb.append(requestId);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()));
                        // The link opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return;
                    }
                    // Shows the server's "error" text if present, otherwise a fixed fallback
                    // message.
                    com.google.android.material.timepicker.AppHelpers.toast(activity, jSONObject.optString("error", "\u7b7e\u53d1\u7968\u636e\u5931\u8d25"));
                    return;
                } catch (Exception unused) {
                    com.google.android.material.timepicker.AppHelpers.toast(activity, "\u89e3\u6790\u5931\u8d25");
                    return;
                }
            default:
                boolean[] zArr = (boolean[]) serializable;
                TextView textView = (TextView) obj2;
                ReadCompleteCallback readCompleteCallback = (ReadCompleteCallback) obj;
                // Writes into the shared array so the caller that holds the same array sees the
                // step as done.
                zArr[0] = true;
                textView.setText("\u5df2\u9605\u8bfb\u5b8c\u6574\u534f\u8bae \u2713");
                // The stored code is the version to record, and the callback is passed along so it
                // runs after the save.
                com.google.android.material.timepicker.AppHelpers.saveAgreedVersion(activity, i2, readCompleteCallback);
                return;
        }
    }
}
