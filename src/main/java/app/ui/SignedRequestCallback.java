/*
 * Handles the response to a signing request and, on success, starts the file upload. The server's
 * JSON supplies the target URL, the Authorization and Date headers and the content type. The file
 * goes out as a PUT whose body reports progress through a FileProgressListener wrapping the given
 * ProgressListener. The upload is enqueued with a ResponseHandler that receives this object, so
 * the stored identifiers stay reachable for the next step. Each failure handled here reaches the
 * callback with success false.
 */
package app.ui;

import app.network.ActivityCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class SignedRequestCallback implements Callback {
    public final ResponseCallback3 callback;
    public final File file;
    public final ProgressListener listener;
    public final String nonce;
    public final String appId;
    public final String appVersion;
    public final String signTarget;
    public final String token;
    public final String appTitle;
    public final String appKey;

    public SignedRequestCallback(ActivityCallback activityCallback, File file, ProgressListener progressListener, String nonce, String appId, String appVersion, String signTarget, String token, String appTitle, String appKey) {
        callback = activityCallback;
        this.file = file;
        listener = progressListener;
        this.nonce = nonce;
        this.appId = appId;
        this.appVersion = appVersion;
        this.signTarget = signTarget;
        this.token = token;
        this.appTitle = appTitle;
        this.appKey = appKey;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Network failures report code 0 because no HTTP status exists.
        callback.onResponse(0, "\u7b7e\u540d\u8bf7\u6c42\u5931\u8d25: " + e.getMessage(), false);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        File file2 = file;
        // The body is read in full before close. OkHttp's string() can be called only once, and
        // closing first would leave nothing to read.
        String body = response.body() != null ? response.body().string() : "";
        int code = response.code();
        response.close();
        ResponseCallback3 resultCallback = callback;
        if (code != 200) {
            String str = "\u7b7e\u540d\u5931\u8d25";
            try {
                // Uses the server's error field when the body is a JSON object that has one, and
                // otherwise the fixed default text.
                str = new JSONObject(body).optString("error", "\u7b7e\u540d\u5931\u8d25");
            } catch (Exception unused) {
            }
            resultCallback.onResponse(code, str, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // getString throws when any of the four fields is missing, which sends code 200 with a
            // parse-failure message to the callback.
            String url = json.getString("url");
            String authorization = json.getString("authorization");
            String date = json.getString("date");
            String contentType = json.getString("contentType");
            MediaType mediaType = MediaType.parse(contentType);
            ProgressListener progressListener = listener;
            FileProgressListener fileProgressListener = new FileProgressListener(progressListener, file2, 1);
            FileRequestBody requestBody = new FileRequestBody(file2, mediaType, fileProgressListener);
            Request request = new Request.Builder().url(url).header("Authorization", authorization).header("Date", date)
                    .header("Content-Type", contentType).put(requestBody).build();
            // fallbackClient wins whenever it is set; httpClient is used only while it is null.
            OkHttpClient client = ApiClient.fallbackClient;
            Call uploadCall = (client == null ? ApiClient.httpClient : client).newCall(request);
            uploadCall.enqueue(new ResponseHandler(this, url, 3));
        } catch (Exception e) {
            resultCallback.onResponse(code, "\u7b7e\u540d\u89e3\u6790\u5931\u8d25: " + e.getMessage(), false);
        }
    }
}
