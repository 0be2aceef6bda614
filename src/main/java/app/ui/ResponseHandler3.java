package app.ui;

import android.content.SharedPreferences;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler3
        implements Callback {

    public final Object target;

    public final int kind;

    public ResponseHandler3(int kind, Object target){
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (kind) {
            case 1:
                ((BiConsumer) target).accept(Boolean.FALSE, "网络异常，请检查网络后重试");
            break;
            default:
                ((AuthCallback) target).callback.onResponse(-1, e.getMessage(), false);
            break;
            case 2:
                ((AuthCallback) target).callback.onResponse(-1, e.getMessage(), false);
            break;

            case 0:
                ((SelectionListener) target).onListLoaded(ApiClient.getCategories(), false);
            break;
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseData = "";
        JSONObject jsonObject;
        switch(kind) {
            case 2: {
                // 从 Set-Cookie 中提取会话 cookie
                List<String> cookies = response.headers("Set-Cookie");
                StringBuilder cookieBuilder = new StringBuilder();
                for (String cookie : cookies) {
                    if (cookie.contains("session-token")) {
                        cookieBuilder.append(cookie.split(";")[0]).append("; ");
                    }
                }
              String responseData2 = "";
                if (response.body() != null) {
                    responseData2 = response.body().string();
                }
                int code2 = response.code();
                response.close();
                if (cookieBuilder.length() > 0) {
                    String cookieValue = cookieBuilder.toString().trim();
                    // 保存 cookie 并拉取会话
                    SharedPreferences.Editor editor = ApiClient.prefs.edit();
                    editor.putString("cookie", cookieValue).apply();
                    ApiClient.fetchSession();
                    ((AuthCallback) target).callback.onResponse(code2, "ok", true);
                } else {
                    String err = "一键登录失败";
                    try {
                        err = new JSONObject(responseData2).optString("error", err);
                    } catch (Exception ignored) {
                    }
                    ((AuthCallback) target).callback.onResponse(code2, err, false);
                }
            break;
            }
            default: {
                // 从 Set-Cookie 中提取会话 cookie
                List<String> cookies = response.headers("Set-Cookie");
                StringBuilder cookieBuilder = new StringBuilder();
                for (String cookie : cookies) {
                    if (cookie.contains("session-token")) {
                        cookieBuilder.append(cookie.split(";")[0]).append("; ");
                    }
                }
              String responseData2 = "";
                if (response.body() != null) {
                    responseData2 = response.body().string();
                }
                int code2 = response.code();
                response.close();
                if (cookieBuilder.length() > 0) {
                    String cookieValue = cookieBuilder.toString().trim();
                    // 保存 cookie 并拉取会话
                    SharedPreferences.Editor editor = ApiClient.prefs.edit();
                    editor.putString("cookie", cookieValue).apply();
                    ApiClient.fetchSession();
                    ((AuthCallback) target).callback.onResponse(code2, "ok", true);
                } else {
                    String err = "账号或密码错误";
                    try {
                        err = new JSONObject(responseData2).optString("error", err);
                    } catch (Exception ignored) {
                    }
                    ((AuthCallback) target).callback.onResponse(code2, err, false);
                }
            break;
            }
            case 1:
                responseData = response.body() != null ? response.body().string() : "";
                response.close();
                try {
                    jsonObject = new JSONObject(responseData);
                    boolean success = jsonObject.optBoolean("ok", false);
                    String originalReason = jsonObject.optString("reason", success ? "校验通过" : "登录失败，请稍后再试");
                    String newReason = "校验通过";
                    ((BiConsumer) this.target).accept(success, success ? newReason : originalReason);
                } catch (Exception ignored) {
                    ((BiConsumer) this.target).accept(false, "服务响应异常，请稍后再试");
                }
                break;
            case 0:
                responseData = response.body() != null ? response.body().string() : "";
                int code = response.code();
                response.close();
                ArrayList<String> result = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(responseData);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject category = arr.getJSONObject(i);
                        result.add(category.optString("name"));
                    }
                } catch (Exception ignored) {
                }
                if (!result.isEmpty()) {
                    // 以 \u0001 分隔保存分类列表
                    SharedPreferences.Editor editor = ApiClient.prefs.edit();
                    StringBuilder categoriesJoined = new StringBuilder();
                    Iterator<String> iterNew = result.iterator();
                    if (iterNew.hasNext()) {
                        String firstCategory = iterNew.next();
                        categoriesJoined.append(firstCategory);
                        while (iterNew.hasNext()) {
                            String nextCategory = iterNew.next();
                            categoriesJoined.append("\u0001").append(nextCategory);
                        }
                    }
                    editor.putString("categories", categoriesJoined.toString()).apply();
                }
                boolean isSuccess = code == 200 && !result.isEmpty();
                ((SelectionListener) this.target).onListLoaded(isSuccess?result:ApiClient.getCategories(), isSuccess);
                break;
        }
    }

}
