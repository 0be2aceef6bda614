package androidx.fragment.app;

import android.app.Dialog;

import java.io.IOException;

import app.ui.ApiClient;
import app.ui.ReadCompleteCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's own class. As a ReadCompleteCallback it closes the agreement prompt and hands on to
 * the next step (none when null); as an okhttp Callback it stores the signed-in user from
 * GET /api/auth/session where ApiClient reads it.
 */
public final class StartupCallback implements ReadCompleteCallback, Callback {
    public final ReadCompleteCallback next;
    public Dialog dialog;

    public StartupCallback(ReadCompleteCallback next) {
        this.next = next;
    }

    public StartupCallback() {
        this(null);
    }

    @Override
    public void onReadComplete() {
        if (dialog != null) dialog.dismiss();
        if (next != null) next.onReadComplete();
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body() != null ? response.body().string() : "";
        response.close();
        try {
            JSONObject user = new JSONObject(body).getJSONObject("user");
            ApiClient.prefs.edit().putString("userId", user.optString("id")).putString("userName", user.optString("name"))
                    .putString("userRole", user.optString("role", "publisher")).apply();
        } catch (Exception ignored) {
        }
    }
}
