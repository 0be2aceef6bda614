/*
 * Handles the reply to a first auth request and chains a second one. It takes csrfToken from the
 * JSON body and the cookie pairs from the Set-Cookie headers, then posts them with the stored
 * email and credential as a form to the credentials callback endpoint on ApiClient.authHttpClient.
 * When kind is 0 the credential is sent as an SSO ticket; any other kind sends it as a plain
 * password. Transport or parse failures reach the ResponseCallback3 as status -1, the error
 * message and false.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthCallback implements Callback {
    /**
     * Chooses the branch in both callbacks: 0 builds the SSO ticket form, any other value builds
     * the password form.
     */
    public final int kind;
    public final ResponseCallback3 callback;
    public final String email;
    public final String credential;

    public AuthCallback(int kind, ResponseCallback3 callback, String email, String credential) {
        this.kind = kind;
        this.callback = callback;
        this.email = email;
        this.credential = credential;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        switch (kind) {
            case 0:
                callback.onResponse(-1, iOException.getMessage(), false);
                return;
            default:
                callback.onResponse(-1, iOException.getMessage(), false);
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (kind) {
            case 0:
                try {
                    String text;
                    // A missing body is read as an empty string, which fails JSON parsing below
                    // and ends in the catch.
                    if (response.body() != null) {
                        text = response.body().string();
                    } else {
                        text = "";
                    }
                    String csrfToken = new JSONObject(text).getString("csrfToken");
                    StringBuilder cookies = new StringBuilder();
                    // Keeps only the name=value part of each Set-Cookie header; for example, 'a=1;
                    // Path=/' and 'b=2; HttpOnly' give 'a=1; b=2; ' for the Cookie header.
                    for (String header : response.headers("Set-Cookie")) {
                        cookies.append(header.split(";")[0]);
                        cookies.append("; ");
                    }
                    // The first response is closed once its body and headers are read, before the
                    // follow-up call is built.
                    response.close();
                    // SSO sign-in: the ticket is sent both as a prefixed password and on its own.
                    FormBody form = new FormBody.Builder().add("csrfToken", csrfToken).add("email", email)
                            .add("password", "sso:" + credential).add("ssoTicket", credential).add("json", "true").build();
                    Request request = new Request.Builder().url(ApiClient.base + "/api/auth/callback/credentials")
                            .header("Cookie", cookies.toString()).post(form).build();
                    Call next = ApiClient.authHttpClient.newCall(request);
                    // The follow-up handler receives this instance, with 2 marking the SSO path.
                    ResponseHandler3 sessionCallback = new ResponseHandler3(2, this);
                    next.enqueue(sessionCallback);
                } catch (Exception e) {
                    response.close();
                    callback.onResponse(-1, e.getMessage(), false);
                }
                return;
            default:
                try {
                    String text;
                    if (response.body() != null) {
                        text = response.body().string();
                    } else {
                        text = "";
                    }
                    String csrfToken = new JSONObject(text).getString("csrfToken");
                    StringBuilder cookies = new StringBuilder();
                    for (String header : response.headers("Set-Cookie")) {
                        cookies.append(header.split(";")[0]);
                        cookies.append("; ");
                    }
                    response.close();
                    // Same sequence as the SSO branch, but the credential goes out unchanged as
                    // password and no ssoTicket is sent.
                    FormBody form = new FormBody.Builder().add("csrfToken", csrfToken).add("email", email)
                            .add("password", credential).add("json", "true").build();
                    Request request = new Request.Builder().url(ApiClient.base + "/api/auth/callback/credentials")
                            .header("Cookie", cookies.toString()).post(form).build();
                    Call next = ApiClient.authHttpClient.newCall(request);
                    ResponseHandler3 sessionCallback = new ResponseHandler3(3, this);
                    next.enqueue(sessionCallback);
                } catch (Exception e) {
                    response.close();
                    callback.onResponse(-1, e.getMessage(), false);
                }
                return;
        }
    }
}
