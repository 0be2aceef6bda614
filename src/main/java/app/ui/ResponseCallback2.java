/*
 * Adapts OkHttp's callback pair to ResponseCallback3's single (code, body, success) call. Kinds 0
 * to 7 report transport failures as code -1; higher kinds report them as code 0, sometimes with a
 * Chinese prefix. On a response, kinds 0 to 7 take success from isSuccessful(). Kinds 8 and above
 * instead test the 200 to 299 range themselves and close the response before calling back.
 */
package app.ui;

import java.io.IOException;

/** Forwards OkHttp results to a ResponseCallback3; the kind selects how failures and success are reported. */
public final class ResponseCallback2 implements okhttp3.Callback {
    public final int kind;
    public final ResponseCallback3 callback;

    public ResponseCallback2(ResponseCallback3 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onFailure(okhttp3.Call call, java.io.IOException e) {
        switch (kind) {
            // Kind 0 drops the exception text entirely and passes an empty body.
            case 0: callback.onResponse(-1, "", false); break;
            // IOException.getMessage() can be null, so these kinds may hand the callback a null
            // body.
            case 1: callback.onResponse(-1, e.getMessage(), false); break;
            case 2: callback.onResponse(-1, e.getMessage(), false); break;
            case 3: callback.onResponse(-1, e.getMessage(), false); break;
            case 4: callback.onResponse(-1, e.getMessage(), false); break;
            // toString() includes the exception class name, e.g. "java.net.SocketTimeoutException:
            // timeout", and is never null.
            case 5: callback.onResponse(-1, e.toString(), false); break;
            case 6: callback.onResponse(-1, e.toString(), false); break;
            // Kind 7 is the only one that tolerates a null callback, in both onFailure and
            // onResponse.
            case 7: if (callback != null) { callback.onResponse(-1, e.toString(), false); } break;
            // Code 0 rather than -1 marks the failure here, with a prefix, e.g. "请求失败: timeout".
            case 8: callback.onResponse(0, "请求失败: " + e.getMessage(), false); break;
            case 9: callback.onResponse(0, "链接上传失败: " + e.getMessage(), false); break;
            default: callback.onResponse(0, e.getMessage(), false); break;
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        boolean successful;
        switch (kind) {
            case 0:
                okhttp3.ResponseBody body = response.body();
                // A missing body becomes "", so kinds 0, 1, 5, 6 and 7 never pass a null body on a
                // response.
                String result = (body != null) ? body.string() : "";

                // isSuccessful() is true exactly for codes 200 through 299.
                successful = response.isSuccessful();
                callback.onResponse(response.code(), result, successful);
                break;
            case 1:
                body = response.body();
                result = (body != null) ? body.string() : "";

                successful = response.isSuccessful();
                callback.onResponse(response.code(), result, successful);
                break;
            case 2:
                successful = response.isSuccessful();
                // Kinds 2 to 4 read the body without a null check; a response with no body throws
                // NullPointerException on OkHttp's thread, and the callback is never called.
                result = response.body().string();
                callback.onResponse(response.code(), result, successful);
                break;
            case 3:
                successful = response.isSuccessful();
                result = response.body().string();
                callback.onResponse(response.code(), result, successful);
                break;
            case 4:
                successful = response.isSuccessful();
                result = response.body().string();
                callback.onResponse(response.code(), result, successful);
                break;
            case 5:
                body = response.body();
                result = (body != null) ? body.string() : "";

                successful = response.isSuccessful();
                callback.onResponse(response.code(), result, successful);
                break;
            case 6:
                body = response.body();
                result = (body != null) ? body.string() : "";

                successful = response.isSuccessful();
                callback.onResponse(response.code(), result, successful);
                break;
            case 7:
                okhttp3.ResponseBody body2 = response.body();
                // The body is read and consumed even when the callback is null.
                String text = (body2 != null) ? body2.string() : "";
                if (callback != null) {
                    successful = response.isSuccessful();
                    callback.onResponse(response.code(), text, successful);
                }
                break;
            case 8:
                okhttp3.ResponseBody body3 = response.body();
                String text3 = body3 != null ? body3.string() : "";
                int code3 = response.code();
                // The code and body are captured before close(), which then releases the
                // connection.
                response.close();

                // This gives the same result as isSuccessful(): e.g. 204 counts as success, while
                // 304 or 404 do not.
                callback.onResponse(code3, text3, code3 >= 200 && code3 < 300);
                break;
            case 9:
                okhttp3.ResponseBody body4 = response.body();
                String text4 = body4 != null ? body4.string() : "";
                int code4 = response.code();
                response.close();

                callback.onResponse(code4, text4, code4 >= 200 && code4 < 300);
                break;
            default:
                okhttp3.ResponseBody body5 = response.body();
                String text5 = body5 != null ? body5.string() : "";
                int code5 = response.code();
                response.close();

                callback.onResponse(code5, text5, code5 >= 200 && code5 < 300);
        }
    }
}
