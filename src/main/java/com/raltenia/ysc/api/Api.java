package com.raltenia.ysc.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.ui.ApiClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * This version's API layer: one request per call against the program's backend, the session
 * (account, nickname, role and the sign-in token) in the prefs file tanxin_market. Callbacks come
 * off the main thread.
 */
public final class Api {
    public interface Callback { void onSuccess(JSONObject data); void onError(String msg); }
    public interface UploadCallback { void onSuccess(String url); void onError(String msg); }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Api() {}

    private static SharedPreferences prefs(Context c) { return c.getSharedPreferences("tanxin_market", 0); }
    public static String getPref(Context c, String key) { return prefs(c).getString(key, ""); }
    public static void saveUser(Context c, String account, String nick, String role) { prefs(c).edit().putString("account", account).putString("nickname", nick).putString("role", role).apply(); }
    public static boolean loggedIn(Context c) { return !getPref(c, "token").isEmpty(); }
    public static void logout(Context c) { prefs(c).edit().clear().apply(); }

    /** Signs in; the backend's token is kept for the calls that follow. */
    public static void login(Context c, String account, String password, Callback cb) {
        JSONObject body = new JSONObject();
        try { body.put("account", account).put("password", password); } catch (Exception e) {}
        send(c, "POST", "/login", body, new Callback() {
            @Override public void onSuccess(JSONObject d) { prefs(c).edit().putString("token", d.optString("token")).apply(); cb.onSuccess(d); }
            @Override public void onError(String m) { cb.onError(m); }
        });
    }
    public static void setFriendId(Context c, String fid, Callback cb) { send(c, "POST", "/friend-id", obj("friend_id", fid), cb); }
    public static void setNickname(Context c, String nick, Callback cb) { send(c, "POST", "/nickname", obj("nickname", nick), cb); }
    public static void myMessages(Context c, Callback cb) { send(c, "GET", "/messages", null, cb); }
    public static void announcements(Callback cb) { send(null, "GET", "/announcements", null, cb); }
    public static void comment(Context c, int appId, String content, Callback cb) { send(c, "POST", "/apps/" + appId + "/comments", obj("content", content), cb); }
    public static void rate(Context c, int appId, int score, Callback cb) { send(c, "POST", "/apps/" + appId + "/rating", obj("score", score), cb); }

    private static JSONObject obj(String key, Object value) {
        try { return new JSONObject().put(key, value); } catch (Exception e) { return new JSONObject(); }
    }

    /** One request to base/api/market/path; the backend's "error" text goes to onError. */
    private static void send(Context c, String method, String path, JSONObject body, Callback cb) {
        Request.Builder rb = new Request.Builder().url(ApiClient.base + "/api/market" + path)
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON));
        if (c != null && loggedIn(c)) rb.header("Authorization", "Bearer " + getPref(c, "token"));
        ApiClient.httpClient.newCall(rb.build()).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(okhttp3.Call call, java.io.IOException e) { cb.onError("网络错误: " + e.getMessage()); }
            @Override public void onResponse(okhttp3.Call call, okhttp3.Response res) {
                try {
                    String text = res.body().string();
                    JSONObject data = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    if (res.isSuccessful()) cb.onSuccess(data); else cb.onError(data.optString("error", "请求失败: " + res.code()));
                } catch (Exception e) { cb.onError("解析失败: " + e.getMessage()); }
            }
        });
    }
}
