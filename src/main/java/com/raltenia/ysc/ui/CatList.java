/*
 * Keeps the category names for pickers. get serves the names from the last successful load and
 * falls back to ApiClient.getCategories() until one succeeds. load fetches /api/categories with
 * OkHttp, stores the names in the shared volatile field, then passes get's array to the callback
 * on OkHttp's callback thread, not the UI thread.
 */
package com.raltenia.ysc.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;

import app.ui.ApiClient;

/** The category names, the program's own list until load brings the backend's. */
public final class CatList {
    private static volatile List<String> names;
    private CatList() {}

    /**
     * withAll puts "全部" first; for example, with loaded names [A, B], get(true) returns [全部, A,
     * B].
     */
    @SuppressWarnings("unchecked")
    public static String[] get(boolean withAll) {
        List<String> out = new ArrayList<>();
        if (withAll) out.add("全部");
        out.addAll(names != null ? names : (List<String>) ApiClient.getCategories());
        return out.toArray(new String[0]);
    }

    /** Refreshes the list from the backend's categories, then hands get(withAll) on. */
    public static void load(boolean withAll, Consumer<String[]> callback) {
        ApiClient.httpClient.newCall(new okhttp3.Request.Builder().url(ApiClient.base + "/api/categories").build()).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(okhttp3.Call call, java.io.IOException e) {}
            @Override public void onResponse(okhttp3.Call call, okhttp3.Response res) {
                try {
                    // The body must be a JSON array of objects, each with a "name". A failed
                    // request or any parse error leaves names as they were and skips the callback.
                    JSONArray arr = new JSONArray(res.body().string()); List<String> loaded = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) loaded.add(arr.getJSONObject(i).getString("name"));
                    // The whole list is replaced with one write to the volatile field, so a reader
                    // sees either the old list or the new one, never a half-built list.
                    names = loaded; callback.accept(get(withAll));
                } catch (Exception e) {}
            }
        });
    }
}
