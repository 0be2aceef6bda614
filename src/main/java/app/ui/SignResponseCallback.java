/*
 * Receives OkHttp results for three flows, chosen by mode. Mode 0 handles a signing request for a
 * file upload: target is a BiConsumer that receives a success flag and a message, payload is the
 * file, extra is a progress listener, and a good reply starts the signed PUT upload. Mode 1
 * handles a one-tap login reply, with an Activity target and a MediaType payload, and forwards the
 * returned tokens to the exchange endpoint. Other modes pass a ticket reply, with the payload and
 * extra strings, to a runnable on the UI thread.
 */
package app.ui;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONObject;

import tasks.ActivityRunnable;

public final class SignResponseCallback implements okhttp3.Callback {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public SignResponseCallback(Object target, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (this.mode) {
            case 0:
                ((BiConsumer) this.target).accept(Boolean.FALSE, "签名请求失败: " + e.getMessage());
                break;
            case 1: {
                Activity activity = (Activity) this.target;
                // Login and ticket failures post ActivityRunnable with modes 1 and 4, so the
                // reaction runs on the UI thread.
                activity.runOnUiThread(new ActivityRunnable(activity, 1));
                break;
            }
            default: {
                Activity activity = (Activity) this.target;
                activity.runOnUiThread(new ActivityRunnable(activity, 4));
                break;
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (this.mode) {
            case 0: {
                String text = "";
                if (response.body() != null) {
                    // The body is read in full before close(), because closing releases the stream
                    // and any later read would fail.
                    text = response.body().string();
                }
                int ResponseCode = response.code();
                response.close();
                if (ResponseCode != 200) {
                    BiConsumer consumer = (BiConsumer) this.target;
                    Boolean failed = Boolean.FALSE;
                    String err = "签名失败";
                    try {
                        // When the body is JSON, its error field replaces the default message; a
                        // non-JSON body keeps the default.
                        err = new JSONObject(text).optString("error", "签名失败");
                    } catch (Exception e) {
                    }
                    consumer.accept(failed, err);
                } else {
                    try {
                        JSONObject signResp = new JSONObject(text);
                        // getString throws when any of the four fields is missing. That lands in
                        // the catch below, which reports a parse failure instead of uploading.
                        String signedUrl = signResp.getString("url");
                        String authorization = signResp.getString("authorization");
                        String dateHeader = signResp.getString("date");
                        String contentType = signResp.getString("contentType");
                        File file = (File) this.payload;
                        RequestBody requestBody = new FileRequestBody(file, MediaType.parse(contentType),
                                new FileProgressListener((ProgressListener) this.extra, (File) this.payload, 0));
                        Request putRequest = new Request.Builder().url(signedUrl)
                                .header("Authorization", authorization)
                                .header("Date", dateHeader)
                                .header("Content-Type", contentType)
                                .put(requestBody)
                                .build();
                        // The fallback client is used whenever it is set; only when it is null
                        // does the upload go through the main client.
                        OkHttpClient client = ApiClient.fallbackClient != null ? ApiClient.fallbackClient
                                : ApiClient.httpClient;
                        Call uploadCall = client.newCall(putRequest);
                        ((RealCall) uploadCall).enqueue(new ResponseHandler(this, signedUrl, 2));
                    } catch (Exception e2) {
                        ((BiConsumer) this.target).accept(Boolean.FALSE,
                                "签名解析失败: " + e2.getMessage());
                    }
                }
                break;
            }
            case 1: {
                String body = response.body() != null ? response.body().string() : "";
                int statusCode = response.code();
                response.close();
                try {
                    JSONObject result = new JSONObject(body);
                    // An HTTP status other than 200 counts as failure, and so does a success flag
                    // that is false or absent. For example, status 200 with
                    // {"success":false,"message":"x"} shows the toast x.
                    if (statusCode != 200 || !result.optBoolean("success")) {
                        String msg = result.optString("message", "一键登录失败");
                        Activity activity = (Activity) this.target;
                        activity.runOnUiThread(new MessageToastRunnable((Activity) this.target, msg, 0));
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        String account = data.optString("account");
                        // optString turns any missing field into an empty string, so the exchange
                        // body carries all three keys.
                        String token = data.optString("token", "");
                        String refresh = data.optString("refresh_token", "");
                        String bodyJson;
                        try {
                            JSONObject exchange = new JSONObject().put("account", account).put("huayvToken", token)
                                    .put("huayvRefresh", refresh);
                            bodyJson = exchange.toString();
                        } catch (Exception e) {
                            return;
                        }
                        Request req2 = new Request.Builder().url(ApiClient.base + "/api/sso/exchange")
                                .post(RequestBody.create((MediaType) this.payload, bodyJson)).build();
                        Call exchangeCall = ApiClient.httpClient.newCall(req2);
                        ((RealCall) exchangeCall).enqueue(new ResponseHandler(this, account, 4));
                    }
                } catch (Exception e) {
                    Activity activity2 = (Activity) this.target;
                    // Any parse error in the login reply, such as a non-JSON body or a missing
                    // data object, posts ActivityRunnable mode 2 instead of a toast.
                    activity2.runOnUiThread(new ActivityRunnable((Activity) this.target, 2));
                }
                break;
            }
            default: {
                String body2 = response.body() != null ? response.body().string() : "";
                int code = response.code();
                response.close();
                Activity activity = (Activity) this.target;
                String toUserTitle = (String) this.payload;
                // No status check happens here; the raw body and code go to TicketOpenRunnable,
                // which decides what to do on the UI thread.
                activity.runOnUiThread(new TicketOpenRunnable(body2, code, activity, toUserTitle, (String) this.extra));
                break;
            }
        }
    }
}
