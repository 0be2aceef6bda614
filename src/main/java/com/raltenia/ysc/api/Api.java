/*
 * Wraps each backend endpoint as a static method that builds a path and an optional JSON body and
 * passes them to send. send adds a bearer token when the prefs hold one and delivers the parsed
 * reply to a Callback. login is the only method that stores the token; saveUser, getPref and
 * logout read and write the same prefs file. Calls made with a null Context, such as
 * announcements, apps, rank and practical, go out without Authorization. uploadToOss skips send:
 * it PUTs raw bytes under /oss/ and reports the reply's url field.
 */
package com.raltenia.ysc.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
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

    /**
     * The media type used for every body that send builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Api() {}

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs(Context c) { return c.getSharedPreferences("tanxin_market", 0); }
    /**
     * A missing key reads as "". If login's reply has no token, optString stores "", and loggedIn
     * then treats the user as signed out.
     */
    public static String getPref(Context c, String key) { return prefs(c).getString(key, ""); }
    public static void saveUser(Context c, String account, String nick, String role) { prefs(c).edit().putString("account", account).putString("nickname", nick).putString("role", role).apply(); }
    public static boolean loggedIn(Context c) { return !getPref(c, "token").isEmpty(); }
    /**
     * clear removes every key: the token and all user fields.
     */
    public static void logout(Context c) { prefs(c).edit().clear().apply(); }

    /** Signs in; the backend's token is kept for the calls that follow. */
    public static void login(Context c, String account, String password, Callback cb) {
        JSONObject body = new JSONObject();
        try { body.put("account", account).put("password", password); } catch (Exception e) {}
        send(c, "POST", "/login", body, new Callback() {
            // The token is saved before cb.onSuccess, so requests made from inside the callback
            // already carry it.
            @Override public void onSuccess(JSONObject d) { prefs(c).edit().putString("token", d.optString("token")).apply(); cb.onSuccess(d); }
            @Override public void onError(String m) { cb.onError(m); }
        });
    }
    public static void getFriendId(Context c, Callback cb) { send(c, "GET", "/friend-id", null, cb); }
    public static void setFriendId(Context c, String fid, Callback cb) { send(c, "POST", "/friend-id", obj("friend_id", fid), cb); }
    public static void setNickname(Context c, String nick, Callback cb) { send(c, "POST", "/nickname", obj("nickname", nick), cb); }
    public static void myMessages(Context c, Callback cb) { send(c, "GET", "/messages", null, cb); }
    /**
     * A null Context means no Authorization header, whatever the session state.
     */
    public static void announcements(Callback cb) { send(null, "GET", "/announcements", null, cb); }
    public static void comment(Context c, int appId, String content, Callback cb) { send(c, "POST", "/apps/" + appId + "/comments", obj("content", content), cb); }
    public static void rate(Context c, int appId, int score, Callback cb) { send(c, "POST", "/apps/" + appId + "/rating", obj("score", score), cb); }

    public static void myApps(Context c, Callback cb) { send(c, "GET", "/my-apps", null, cb); }
    public static void deleteApp(Context c, int appId, Callback cb) { send(c, "DELETE", "/apps/" + appId, null, cb); }
    public static void app(Context c, int appId, Callback cb) { send(c, "GET", "/apps/" + appId, null, cb); }
    public static void editApp(Context c, int appId, String name, String desc, String cat, Callback cb) {
        JSONObject body = new JSONObject();
        try { body.put("name", name).put("description", desc).put("category", cat); } catch (Exception e) {}
        send(c, "POST", "/apps/" + appId, body, cb);
    }
    /** Publishes one version, a file entry as createApp sends it. */
    public static void addVersion(Context c, int appId, JSONObject file, Callback cb) { send(c, "POST", "/apps/" + appId + "/versions", file, cb); }
    public static void createApp(Context c, String name, String desc, String cat, String icon, String friendId, JSONArray files, Callback cb) {
        JSONObject body = new JSONObject();
        try { body.put("name", name).put("description", desc).put("category", cat).put("icon", icon).put("friend_id", friendId).put("files", files); } catch (Exception e) {}
        send(c, "POST", "/apps", body, cb);
    }
    /**
     * An empty object is sent because OkHttp does not allow a POST with a null body.
     */
    public static void toggleFavorite(Context c, int appId, Callback cb) { send(c, "POST", "/apps/" + appId + "/favorite", new JSONObject(), cb); }
    public static void favorites(Context c, Callback cb) { send(c, "GET", "/favorites", null, cb); }
    /**
     * Uri.encode escapes characters such as / and ?, so the account stays a single path segment.
     */
    public static void userCard(Context c, String account, Callback cb) { send(c, "GET", "/users/" + Uri.encode(account) + "/card", null, cb); }
    public static void chat(Context c, String peer, Callback cb) { send(c, "GET", "/chat/" + Uri.encode(peer), null, cb); }
    public static void sendChat(Context c, String peer, String content, Callback cb) { send(c, "POST", "/chat/" + Uri.encode(peer), obj("content", content), cb); }
    public static void apps(String kw, String category, String sort, int page, Callback cb) {
        // Each text parameter is encoded separately; page is sent as a plain number.
        send(null, "GET", "/apps?kw=" + Uri.encode(kw) + "&category=" + Uri.encode(category) + "&sort=" + Uri.encode(sort) + "&page=" + page, null, cb);
    }
    /** A category's recommendation slots; 全部 answers every slot. */
    public static void rank(String cat, Callback cb) { send(null, "GET", "/rank?category=" + Uri.encode(cat), null, cb); }
    /** The slots of every category, one array per category name. */
    public static void practical(Callback cb) { send(null, "GET", "/practical", null, cb); }
    public static void adminCategoryRec(Context c, String cat, int appId, Callback cb) {
        JSONObject body = new JSONObject();
        try { body.put("category", cat).put("app_id", appId); } catch (Exception e) {}
        send(c, "POST", "/admin/recs", body, cb);
    }
    public static void adminDeleteCategoryRec(Context c, int appId, Callback cb) { send(c, "DELETE", "/admin/recs/" + appId, null, cb); }

    /** Puts the bytes in object storage at path; the answer is the file's address. */
    public static void uploadToOss(String path, byte[] data, String mime, UploadCallback cb) {
        Request request = new Request.Builder().url(ApiClient.base + "/oss/" + path).put(RequestBody.create(data, MediaType.parse(mime))).build();
        ApiClient.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(okhttp3.Call call, java.io.IOException e) { cb.onError("上传失败: " + e.getMessage()); }
            @Override public void onResponse(okhttp3.Call call, okhttp3.Response res) {
                // On success the "url" field is required, and a missing field throws into the
                // catch. On failure the message is the backend's "error" text or the status code.
                try { JSONObject d = new JSONObject(res.body().string()); if (res.isSuccessful()) cb.onSuccess(d.getString("url")); else cb.onError(d.optString("error", "上传失败: " + res.code())); }
                catch (Exception e) { cb.onError("上传失败: " + e.getMessage()); }
            }
        });
    }

    private static JSONObject obj(String key, Object value) {
        // Falls back to an empty object, so send then posts {}.
        try { return new JSONObject().put(key, value); } catch (Exception e) { return new JSONObject(); }
    }

    /** One request to base/api/market/path; the backend's "error" text goes to onError. */
    private static void send(Context c, String method, String path, JSONObject body, Callback cb) {
        Request.Builder rb = new Request.Builder().url(ApiClient.base + "/api/market" + path)
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON));
        // The header is added only when both a Context and a non-empty token are present.
        if (c != null && loggedIn(c)) rb.header("Authorization", "Bearer " + getPref(c, "token"));
        // Replies reach their callbacks one at a time, as screens that count replies expect.
        ApiClient.httpClient.newCall(rb.build()).enqueue(new okhttp3.Callback() {
            // The lock on Api.class serializes callbacks across every send call, so one slow
            // callback delays the replies that follow.
            @Override public void onFailure(okhttp3.Call call, java.io.IOException e) { synchronized (Api.class) { cb.onError("网络错误: " + e.getMessage()); } }
            @Override public void onResponse(okhttp3.Call call, okhttp3.Response res) {
                synchronized (Api.class) {
                    try {
                        String text = res.body().string();
                        // An empty reply body becomes {} instead of failing to parse. A body that
                        // is not JSON throws and is reported through onError.
                        JSONObject data = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                        // A 404 whose body has an "error" field reports that text; without the
                        // field the message becomes "请求失败: 404".
                        if (res.isSuccessful()) cb.onSuccess(data); else cb.onError(data.optString("error", "请求失败: " + res.code()));
                    } catch (Exception e) { cb.onError("解析失败: " + e.getMessage()); }
                }
            }
        });
    }
}
