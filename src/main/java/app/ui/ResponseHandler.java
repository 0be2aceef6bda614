/*
 * Routes the outcome of asynchronous OkHttp calls to one of several behaviours picked by kind: an
 * app-list fetch, a general API request with session reset on 401, two direct file-upload steps, a
 * ticket login, and by default an update check. Each branch casts owner and helper to the types
 * its caller supplied. Each onResponse branch reads what it needs and closes the response before
 * handing the result to a callback or to a runnable posted on an activity's UI thread. The kind 4
 * success path chains a further request to /api/auth/csrf through an AuthCallback.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;


import com.bralelix.client.UpdateCheckActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.ActionTask;
import tasks.ActivityRunnable;

/**
 * Each instance plays one role chosen by kind, and owner and helper hold different types per role.
 * The two callbacks use kinds 0 to 4, with every other value falling to default.
 */
public final class ResponseHandler implements okhttp3.Callback {
    /**
     * Fixed at construction, so one handler always takes the same branch in both callbacks.
     */
    public final int kind;
    public Object owner;
    public Object helper;

    /**
     * Arguments are taken as owner, kind, helper; the other constructor places its two objects the
     * opposite way round.
     */
    public ResponseHandler(Object owner, int kind, Object helper) {
        this.kind = kind;
        this.owner = owner;
        this.helper = helper;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (this.kind) {
            case 0: {
                Activity activity1 = (Activity) owner;
                ResultCallback runnable1 = (ResultCallback) helper;

                // Kind 0 forwards the exception itself to the UI thread, tagged with code 10.
                activity1.runOnUiThread(new ActionTask(runnable1, 10, e));

                break;
            }
            case 1: {
                ResponseCallback3 cb4 = (ResponseCallback3) this.owner;

                // A status of -1 marks that no HTTP response arrived; the message may be null.
                cb4.onResponse(-1, e.getMessage(), false);
                break;
            }
            case 2: {
                String message;
                // A null message becomes empty so the contains check below cannot throw.
                if (e.getMessage() == null) {
                    message = "";
                } else {
                    message = e.getMessage();
                }

                SignResponseCallback task4 = (SignResponseCallback) this.helper;
                BiConsumer cb5 = (BiConsumer) task4.target;

                String string5;
                // A cancellation is passed on as the bare marker rather than wrapped in the size
                // and retry text.
                if (message.contains("UPLOAD_CANCELLED")) {
                    string5 = "UPLOAD_CANCELLED";
                } else {
                    // Size is whole megabytes by integer division, e.g. 5,500,000 bytes /
                    // 1,048,576 gives 5.
                    string5 = "\u76f4\u4f20 OSS 失败(" + ((File) task4.payload).length() / 1048576L + "MB): " + message + "\uff0c\u5927\u6587\u4ef6\u8bf7\u4fdd\u6301\u524d\u53f0和网络稳定后重试";
                }

                cb5.accept(false, string5);
                break;
            }
            case 3: {
                SignedRequestCallback task3 = (SignedRequestCallback) this.helper;

                // Kind 3 reports status 0 on network failure, unlike kind 1's -1.
                task3.callback.onResponse(0, "\u76f4\u4f20 OSS 失败(" + task3.file.length() / 1048576L + "MB): " + e.getMessage() + "\uff0c\u5927\u6587\u4ef6\u8bf7\u4fdd\u6301\u524d\u53f0和网络稳定后重试", false);
                break;
            }
            case 4: {
                Activity activity3 = (Activity) ((SignResponseCallback) this.helper).target;

                // The exception is not passed on; only the activity and code 3 reach the runnable.
                activity3.runOnUiThread(new ActivityRunnable(activity3, 3));
                break;
            }
            default: {
                Activity activity4 = (UpdateCheckActivity) this.helper;

                // The handler itself goes into the task, tagged with code 13, together with the
                // exception.
                activity4.runOnUiThread(new ActionTask(this, 13, e));
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (this.kind) {
            case 0: {
                String respStr2;
                if (response.body() != null) {
                    // string() consumes the body, so it is read once and before close.
                    respStr2 = response.body().string();
                } else {
                    respStr2 = "";
                }
                response.close();

                try {
                    JSONObject root2 = new JSONObject(respStr2);
                    // getJSONObject and getJSONArray throw when data or apps is missing, which
                    // sends control to the catch below.
                    JSONObject dataObj = root2.getJSONObject("data");
                    JSONArray appsArr = dataObj.getJSONArray("apps");
                    // optString yields an empty string when absent, so then only entries whose
                    // app_id is also empty or absent are skipped.
                    String callerAppId = dataObj.optString("caller_app_id");

                    ArrayList<StringPair> list = new ArrayList<>();
                    for (int i = 0; i < appsArr.length(); ++i) {
                        JSONObject obj = appsArr.getJSONObject(i);

                        String appId = obj.optString("app_id");
                        // Entries for the calling app itself are left out of the list.
                        if (!callerAppId.equals(appId)) {
                            StringPair ai = new StringPair();
                            obj.optString("app_id");
                            // Only name and authorize_path are kept, as the pair's key and value.
                            ai.key = obj.optString("name");
                            obj.optString("scheme");
                            ai.value = obj.optString("authorize_path");
                            obj.optString("callback_path");
                            obj.optString("icon_url");
                            obj.optString("description");
                            list.add(ai);
                        }
                    }

                    Activity activity2 = (Activity) this.owner;
                    ResultCallback runnable2 = (ResultCallback) this.helper;
                    activity2.runOnUiThread(new ActionTask(runnable2, 11, list));
                } catch (Exception ex) {
                    Activity activity = (Activity) this.owner;
                    ResultCallback runnable = (ResultCallback) this.helper;

                    // Any parse failure, including a missing key, posts code 18 instead of a list.
                    activity.runOnUiThread(new androidx.activity.SingleArgTask(18, runnable));
                }

                break;
            }
            case 1: {
                String bodyStr1;
                if (response.body() != null) {
                    bodyStr1 = response.body().string();
                } else {
                    bodyStr1 = "";
                }
                // The status code is read before the response is closed.
                int code1 = response.code();
                response.close();
                // The session is reset only on a 401 while logged in; a 401 while logged out just
                // passes through to the callback.
                if (code1 == 401 && ApiClient.isLoggedIn()) {
                    // Logs a redacted form of the URL rather than the full request URL.
                    Log.w("Api", "401 on " + ((okhttp3.Request)this.helper).url().redact());
                    ApiClient.clearSession();
                    if (ApiClient.appContext != null) {
                        ApiClient.setGuestMode(ApiClient.appContext, false);
                    }
                    String msg4;
                    try {
                        String b = bodyStr1;
                        if (bodyStr1 == null) {
                            b = "";
                        }
                        b = new JSONObject(b).optString("error", "");
                        // The server's own error text is shown only when it contains one of the
                        // three markers; e.g. {"error":"token expired"} gets the fixed message
                        // instead.
                        if (!b.contains("\u505c\u6b62") && !b.contains("\u5c01\u7981") && !b.contains("suspended")) {
                            msg4 = "你的账号已被停止使用，请联系管理员解除。";
                        } else {
                            msg4 = b;
                        }
                    } catch (Exception ignored) {
                        // A body that is not JSON also falls back to the fixed message.
                        msg4 = "你的账号已被停止使用，请联系管理员解除。";
                    }

                    Intent intent3 = new Intent("com.raltenia.ysc.ACCOUNT_BANNED");
                    intent3.putExtra("msg", msg4);
                    if (ApiClient.appContext != null) {
                        // setPackage limits the broadcast to this app's receivers.
                        intent3.setPackage(ApiClient.appContext.getPackageName());
                        ApiClient.appContext.sendBroadcast(intent3);
                    }
                }
                // The callback still receives the raw code and body after any 401 handling above.
                ResponseCallback3 cb3 = (ResponseCallback3) this.owner;

                // Any 2xx counts as success, e.g. 204 gives true and 304 gives false.
                boolean inRange = code1 >= 200 && code1 < 300;

                cb3.onResponse(code1, bodyStr1, inRange);
                break;
            }
            case 2: {
                int code2 = response.code();
                response.close();
                // Only exactly 200 counts here, so a 204 is reported as a failure, unlike kind 1.
                if (code2 != 200) {
                    SignResponseCallback task3 = (SignResponseCallback) this.helper;
                    ((BiConsumer) task3.target)
                            .accept(false, "\u76f4\u4f20 OSS 失败: HTTP " + code2);
                } else {
                    SignResponseCallback task2 = (SignResponseCallback) this.helper;
                    ((BiConsumer) task2.target)
                            .accept(true, (String) this.owner);
                }
                break;
            }
            case 3: {
                int code3 = response.code();
                response.close();
                // Same exact-200 rule as kind 2; the failure text carries the status code.
                if (code3 != 200) {
                    SignedRequestCallback task1 = (SignedRequestCallback) this.helper;
                    task1.callback
                            .onResponse(
                                    code3,
                                    "\u76f4\u4f20 OSS 失败: HTTP " + code3,
                                    false);
                } else {
                    SignedRequestCallback task = (SignedRequestCallback) this.helper;
                    // On 200 the flow continues with uploadAppVersion, and task.callback is passed
                    // through so the final result comes from that call.
                    ApiClient.uploadAppVersion(
                            task.nonce,
                            task.appId,
                            task.appVersion,
                            task.signTarget,
                            task.token,
                            (String) this.owner,
                            task.appTitle,
                            task.appKey,
                            task.callback);
                }
                break;
            }
            case 4: {
                String bodyStr;
                if (response.body() != null) {
                    bodyStr = response.body().string();
                } else {
                    bodyStr = "";
                }
                int code4 = response.code();
                response.close();
                // An empty ticket marks failure; the error text starts at its default.
                String ticket2 = "";
                String err2 = "\u767b\u5f55\u5931\u8d25";
                try {
                    JSONObject obj2 = new JSONObject(bodyStr);
                    // Both status 200 and ok true are needed; a missing ssoTicket makes getString
                    // throw, leaving the ticket empty so the default error is shown.
                    if (code4 == 200 && obj2.optBoolean("ok")) {
                        ticket2 = obj2.getString("ssoTicket");
                    } else {
                        err2 = obj2.optString("error", "\u767b\u5f55\u5931\u8d25");
                    }
                } catch (Exception ignored) {
                }

                // Failure posts the error text on the UI thread with code 1.
                if (ticket2.isEmpty()) {
                    Activity act3 = (Activity) ((SignResponseCallback) this.helper).target;
                    act3.runOnUiThread(new MessageToastRunnable(act3, err2, 1));
                } else {
                    String userId4 = (String) this.owner;
                    SignResponseCallback task4 = (SignResponseCallback) this.helper;
                    Activity act6 = (Activity) task4.target;
                    Runnable success2 = (Runnable) task4.extra;

                    // Wraps the activity and the success runnable, tagged with code 6, for use
                    // once the csrf request completes.
                    ResultCallback runnable6 = new ResultCallback(act6, 6, success2);
                    Call call2 = ApiClient.httpClient.newCall(ApiClient.newGetRequest(ApiClient.base + "/api/auth/csrf").build());

                    // The user id and the ticket ride along with the csrf request's callback.
                    AuthCallback holder = new AuthCallback(0, runnable6, userId4, ticket2);
                    RealCall realCall = (RealCall) call2;

                    realCall.enqueue(holder);
                }
                break;
            }
            default: {
                String bodyStr;
                if (response.body() != null) {
                    bodyStr = response.body().string();
                } else {
                    bodyStr = "";
                }
                // Success means any 2xx, recorded before close.
                boolean ok7 = response.isSuccessful();
                response.close();

                UpdateCheckActivity activity = (UpdateCheckActivity) this.helper;
                PackageManager pm = (PackageManager) this.owner;
                // The closed response object is still passed, but its body was already read into
                // bodyStr.
                activity.runOnUiThread(new ActionRunnable(this, ok7, response, bodyStr, pm, 7));
            }
        }
    }

    /**
     * The first object goes to helper and the second to owner, the reverse of the other
     * constructor.
     */
    public ResponseHandler(Object owner1, Object owner2, int kind) {
        this.kind = kind;
        this.helper = owner1;
        this.owner = owner2;
    }
}
