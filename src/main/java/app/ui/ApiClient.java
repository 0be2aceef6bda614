package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class ApiClient {
    public static volatile boolean guestMode = false;
    public static Context appContext;
    public static final ConcurrentHashMap requestCache = new ConcurrentHashMap();

    /** The backend every call goes to; the system property api.base points it elsewhere. */
    public static String base = System.getProperty("api.base", "https://backend.example/appapi");
    public static okhttp3.OkHttpClient httpClient;
    /** Follows no redirects, so the sign-in answer's cookie can be read. */
    public static okhttp3.OkHttpClient authHttpClient;
    public static okhttp3.OkHttpClient backupClient;
    public static okhttp3.OkHttpClient fallbackClient;
    public static SharedPreferences prefs;

    public static void markMessageRead(String messageId, boolean popup) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("messageId", messageId);
            if (popup) obj.put("popup", true);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), obj.toString());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(ApiClient.base + "/api/messages/read");
            String cookie = getCookie();
            okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").post(body).build();
            enqueueRequest(request, null);
        } catch (Exception e) {
        }
    }

    public static void getNotifications(results.DownloadResult callback) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create("{}", okhttp3.MediaType.parse("application/json"));
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/notifications")
            .post(body)
            .header("Cookie", getCookie() != null ? getCookie() : "")
            .build();
        enqueueRequest(request, callback);
    }

    public static void patchFeedback(JSONObject jsonObject, FeedbackCallback callback) {
        String url = ApiClient.base + "/api/feedback";
        try {
            okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
            okhttp3.RequestBody body = okhttp3.RequestBody.create(mediaType, jsonObject.toString());
            okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("Cookie", getCookie() != null ? getCookie() : "")
                .patch(body)
                .build();
            enqueueRequest(request, callback);
        } catch (Exception e) {
            callback.onResponse(0, e.getMessage(), false);
        }
    }

    public static void postFeedback(JSONObject jsonObject, AppDetailResultCallback callback) {
        String url = ApiClient.base + "/api/feedback";
        try {
            okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
            okhttp3.RequestBody body = okhttp3.RequestBody.create(mediaType, jsonObject.toString());
            okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("Cookie", getCookie() != null ? getCookie() : "")
                .post(body)
                .build();
            enqueueRequest(request, callback);
        } catch (Exception e) {
            callback.onResponse(0, e.getMessage(), false);
        }
    }

    public static void postRequestReply(String requestId, String appSlug, String note, ResponseCallback3 callback) {
        String url = ApiClient.base + "/api/requests/" + requestId + "/replies";
        try {
            JSONObject body = new JSONObject();
            body.put("appSlug", appSlug);
            body.put("note", note);
            okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("Cookie", getCookie() != null ? getCookie() : "")
                .post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json")))
                .build();
            enqueueRequest(request, callback);
        } catch (Exception e) {
            callback.onResponse(0, "构造失败", false);
        }
    }

    public static okhttp3.Request.Builder newGetRequest(String url) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
            .url(url)
            .get();
        if (getCookie() != null) {
            builder.header("Cookie", getCookie());
        }
        return builder;
    }

    public static void reviewUpdateRequest(MessagesResultCallback callback, String updateId, boolean approve) {
        String action = approve ? "approve" : "reject";
        String body = util.TextUtils2.concat(new StringBuilder("{\"action\":\""), action, "\"}");
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/update-requests/" + updateId + "/review")
            .post(okhttp3.RequestBody.create(body, okhttp3.MediaType.parse("application/json")))
            .header("Cookie", getCookie() != null ? getCookie() : "")
            .build();
        enqueueRequest(request, callback);
    }

    public static void enqueueRequest(okhttp3.Request request, ResponseCallback3 callback) {
        // Requests without a callback use a default handler.
        if (callback == null) {
            callback = new results.DownloadResult(7);
        }
        ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(request)).enqueue(
            new ResponseHandler(callback, 1, request));
    }

    public static void searchUsers(String query, ResponseCallback3 callback) {
        try {
            String encoded = java.net.URLEncoder.encode(query, "UTF-8");
            String url = ApiClient.base + "/api/users/search?q=" + encoded;
            okhttp3.Request.Builder builder = newGetRequest(url);
            String cookie = getCookie();
            okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
            ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(request)).enqueue(
                new ResponseCallback2(callback, 2));
        } catch (Exception e) {
            callback.onResponse(-1, e.toString(), false);
        }
    }

    public static void sendAuthCode(String email, String purpose, ResponseCallback3 callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("type", purpose);
        } catch (Exception e) {}
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/auth/send-code")
            .post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json")))
            .build();
        enqueueRequest(request, callback);
    }

    public static void setAutoProcess(SettingsCallback callback, String key, boolean value) {
        try {
            JSONObject json = new JSONObject().put("key", key).put("value", value);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json; charset=utf-8"),
                json.toString());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(ApiClient.base + "/api/admin/auto-process")
                .post(body);
            String cookie = getCookie();
            okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
            enqueueRequest(request, callback);
        } catch (Exception e) {
            callback.onResponse(-1, e.getMessage(), false);
        }
    }

    public static void setGuestMode(Context context, boolean value) {
        guestMode = value;
        if (context == null) return;
        context.getSharedPreferences("app", 0).edit().putBoolean("guest_mode", value).apply();
    }

    public static void manageApp(String appId, String action, String name, ManageResultCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("id", appId);
            body.put("action", action);
            if (name != null) body.put("name", name);
            okhttp3.Request.Builder builder = newGetRequest(ApiClient.base + "/api/admin/appmanage")
                .patch(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json")));
            String cookie = getCookie();
            okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
            enqueueRequest(request, callback);
        } catch (Exception e) {
            callback.onResponse(-1, e.toString(), false);
        }
    }

    public static void deleteApp(String appId, ResponseCallback3 callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/admin/apps/" + appId)
            .delete();
        String cookie = getCookie();
        okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
        enqueueRequest(request, callback);
    }

    public static void updateUserStatus(String userId, String status, ResponseCallback3 callback) {
        JSONObject body = new JSONObject();
        try { body.put("status", status); } catch (Exception e) {}
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/admin/users/" + userId)
            .patch(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json")));
        String cookie = getCookie();
        okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
        enqueueRequest(request, callback);
    }

    public static void updateApp(String appId, String name, String description, String category, String status, boolean reorder, Boolean pinned, String extra, Integer easeFilter, ResponseCallback3 callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("description", description != null ? description : "");
            body.put("category", category);
            body.put("platforms", status);
            body.put("published", reorder);
            if (pinned != null) body.put("downloadEnabled", pinned.booleanValue());
            if (extra != null) body.put("tags", extra);
            if (easeFilter != null) body.put("topMinutes", easeFilter.intValue());
        } catch (Exception e) {}
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/admin/apps/" + appId)
            .header("Cookie", getCookie() != null ? getCookie() : "")
            .put(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json")))
            .build();
        enqueueRequest(request, callback);
    }

    public static void updateAppVisibility(String appId, Long visibleAt, Long pendingDeleteAt) {
        try {
            JSONObject obj = new JSONObject();
            // A zero timestamp is sent as an empty string.
            if (visibleAt != null) obj.put("visibleAt", visibleAt == 0L ? "" : visibleAt.longValue());
            if (pendingDeleteAt != null) obj.put("deleteAt", pendingDeleteAt == 0L ? "" : pendingDeleteAt.longValue());
            okhttp3.Request request = new okhttp3.Request.Builder()
                .url(ApiClient.base + "/api/admin/apps/" + appId)
                .patch(okhttp3.RequestBody.create(obj.toString(), okhttp3.MediaType.parse("application/json")))
                .header("Cookie", getCookie() != null ? getCookie() : "")
                .build();
            enqueueRequest(request, null);
        } catch (Exception e) {}
    }

    public static void uploadAppVersion(String id, String version, String arch, String changeLog, String url, String notes, String branch, String releaseNotes, ResponseCallback3 callback) {
        String boundary = "----applink" + System.currentTimeMillis();
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder(boundary)
            .setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("version", version)
            .addFormDataPart("platform", arch)
            .addFormDataPart("buildNumber", changeLog != null ? changeLog : "")
            .addFormDataPart("changelog", url != null ? url : "")
            .addFormDataPart("fileUrl", notes)
            .addFormDataPart("packageName", branch != null ? branch : "")
            .addFormDataPart("apkVersionCode", releaseNotes != null ? releaseNotes : "")
            .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/admin/apps/" + id + "/versions");
        String cookie = getCookie();
        okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").post(body).build();
        okhttp3.OkHttpClient client = ApiClient.httpClient.newBuilder()
            .readTimeout(10L, java.util.concurrent.TimeUnit.MINUTES)
            .connectTimeout(30L, java.util.concurrent.TimeUnit.SECONDS)
            .build();
        ((okhttp3.internal.connection.RealCall) client.newCall(request)).enqueue(
            new ResponseCallback2(callback, 9));
    }

    public static ArrayList getCategories() {
        SharedPreferences sp = prefs;
        String raw = sp != null ? sp.getString("categories", null) : null;
        ArrayList list = new ArrayList();
        // Stored categories are separated by U+0001; the built-in list is used when none are stored.
        if (raw != null && !raw.isEmpty()) {
            for (String item : raw.split("\u0001")) {
                if (!item.isEmpty()) list.add(item);
            }
        }
        if (list.isEmpty()) {
            String[] defaults = {"工具", "游戏", "社交", "教育", "娱乐", "办公",
                "生活", "健康", "新闻", "金融", "摄影", "音乐", "导航", "商务", "其他"};
            for (int i = 0; i < defaults.length; i++) {
                list.add(defaults[i]);
            }
        }
        return list;
    }

    public static void clearSession() {
        prefs.edit().remove("cookie").remove("userId").remove("userName").remove("userRole").apply();
    }

    public static String getCookie() {
        SharedPreferences sp = prefs;
        return sp != null ? sp.getString("cookie", null) : null;
    }

    public static String getUserId() {
        SharedPreferences sp = prefs;
        return sp != null ? sp.getString("userId", "") : "";
    }

    public static String getUserName() {
        SharedPreferences sp = prefs;
        return sp != null ? sp.getString("userName", "") : "";
    }

    public static String getUserRole() {
        SharedPreferences sp = prefs;
        return sp != null ? sp.getString("userRole", "publisher") : "publisher";
    }

    public static boolean isLoggedIn() {
        SharedPreferences sp = prefs;
        return sp != null && sp.contains("cookie");
    }

    public static boolean isStaff() {
        String role = getUserRole();
        String[] staffRoles = {"admin", "senior", "top"};
        return Arrays.asList(staffRoles).contains(role);
    }

    public static void sendApiRequest(String path, String requestMethod, String body, ResponseCallback3 callback) {
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(ApiClient.base + path)
                .addHeader("Cookie", prefs.getString("cookie", ""));
            if (body != null) {
                builder.post(okhttp3.RequestBody.create(body, okhttp3.MediaType.parse("application/json")));
            } else if ("DELETE".equals(requestMethod)) {
                builder.delete();
            }
            ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(builder.build())).enqueue(
                new ResponseCallback2(callback, 1));
        } catch (Exception e) {
            callback.onResponse(-1, e.getMessage(), false);
        }
    }

    public static void updateEditStats(String appId, String body, AppDetailResultCallback callback) {
        String url = ApiClient.base + "/api/admin/apps/" + appId + "/edit-stats";
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), body);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
            .url(url)
            .patch(requestBody);
        String cookie = getCookie();
        okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
        enqueueRequest(request, callback);
    }

    public static void fetchSession() {
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/auth/session")
            .header("Cookie", getCookie() != null ? getCookie() : "")
            .get()
            .build();
        ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(request)).enqueue(
            new androidx.fragment.app.StartupCallback());
    }

    public static void fetchCategories(SelectionListener listener) {
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(ApiClient.base + "/api/categories")
            .get()
            .build();
        ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(request)).enqueue(
            new ResponseHandler3(0, listener));
    }

    public static void getApp(String slug, ResponseCallback3 callback) {
        enqueueRequest(newGetRequest(ApiClient.base + "/api/apps/" + slug).build(), callback);
    }

    public static void listApps(String category, String query, ResponseCallback3 callback) {
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.parse(ApiClient.base + "/api/apps").newBuilder();
        if (category != null && !category.equals("all")) builder.addQueryParameter("category", category);
        if (query != null && !query.isEmpty()) builder.addQueryParameter("search", query);
        enqueueRequest(newGetRequest(builder.build().toString()).build(), callback);
    }

    public static void followUser(String userId, ResponseCallback3 callback) {
        enqueueRequest(newGetRequest(ApiClient.base + "/api/users/" + userId + "/follow").build(), callback);
    }

    public static void getFollowers(String userId, ResponseCallback3 callback) {
        enqueueRequest(newGetRequest(ApiClient.base + "/api/users/" + userId + "/followers").build(), callback);
    }

    public static void getMessages(ResponseCallback3 callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(ApiClient.base + "/api/messages");
        String cookie = getCookie();
        okhttp3.Request request = builder
            .header("Cookie", cookie != null ? cookie : "")
            .get()
            .build();
        enqueueRequest(request, callback);
    }

    public static void getMyFollows(ResponseCallback3 callback) {
        okhttp3.Request.Builder builder = newGetRequest(ApiClient.base + "/api/follows/mine");
        String cookie = getCookie();
        okhttp3.Request request = builder.header("Cookie", cookie != null ? cookie : "").build();
        enqueueRequest(request, callback);
    }

    public static void getAppRating(String slug, ResponseCallback3 callback) {
        okhttp3.Request request = newGetRequest(ApiClient.base + "/api/apps/" + slug + "/rating").build();
        ((okhttp3.internal.connection.RealCall) ApiClient.httpClient.newCall(request)).enqueue(
            new ResponseCallback2(callback, 3));
    }

    public static void getByPath(String path, ResponseCallback3 callback) {
        enqueueRequest(newGetRequest(ApiClient.base + path).build(), callback);
    }
}
