/*
 * Lists software requests from /api/requests, filtered by an optional search keyword and a
 * category, and reloads them on every resume. Callbacks built with this activity handle server
 * responses. buildRequestView and addMessageView create rows for requestList. showRequestDialog
 * serves both new requests (null requestId) and edits, and keeps the chosen category in a
 * one-element array shared with its listeners. loadMyApps fetches the signed-in user's own apps,
 * sending the stored cookie, for a given request id.
 */
package com.bralelix.client;

import app.ui.ApiClient;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ActionClickListener;
import app.ui.ActionLongClickListener;
import app.ui.ActionTextWatcher;
import app.ui.RequestSubmitListener;
import app.ui.RequestsActionListener;
import app.ui.RequestsCallback;
import app.ui.RequestsClickListener;
import app.ui.SearchEditorActionListener;

import org.json.JSONObject;

public class RequestsActivity extends BaseActivity {
    public static final int DEFAULT_ID;
    public LinearLayout requestList;
    public EditText searchInput;
    public Spinner categorySpinner;
    /**
     * The value "all", like an empty string, means no category parameter is sent.
     */
    public String category = "all";
    public org.json.JSONArray requests = new org.json.JSONArray();
    public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public Runnable pendingRefresh;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_requests);
        com.google.android.material.timepicker.AppHelpers.showGuide(this, "requests", true);
        findViewById(R.id.btn_back).setOnClickListener(new RequestsActionListener(this, 0));
        requestList = (LinearLayout) findViewById(R.id.req_list);
        searchInput = (EditText) findViewById(R.id.et_req_search);
        categorySpinner = (Spinner) findViewById(R.id.sp_req_category);

        // Categories are requested with callback code 0, while the request list in loadRequests
        // uses code 1 of the same callback class.
        app.ui.ApiClient.fetchCategories(new RequestsCallback(this, 0));

        searchInput.addTextChangedListener(new ActionTextWatcher(this, 6));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, 0));

        if (app.ui.ApiClient.guestMode) {
            // The button also takes no space in the layout.
            findViewById(R.id.btn_new_request).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_new_request).setOnClickListener(new RequestsActionListener(this, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading here means the list reflects changes made on screens that return to this one.
        loadRequests();
    }

    /**
     * Adds a centered text row with padding, used where the list shows a message instead of
     * request items.
     */
    public final void addMessageView(String message) {
        android.widget.TextView textView = new android.widget.TextView(this);
        textView.setText(message);
        textView.setPadding(40, 60, 40, 60);
        textView.setGravity(android.view.Gravity.CENTER);
        requestList.addView(textView);
    }

    public final void loadRequests() {
        // A null or blank keyword adds no search parameter.
        String keyword = (searchInput != null) ? searchInput.getText().toString() : null;
        String currentCategory = this.category;

        RequestsCallback callback = new RequestsCallback(this, 1);
        okhttp3.OkHttpClient client = app.ui.ApiClient.httpClient;

        // For example, keyword " calc " with category "tools" gives base +
        // "/api/requests?search=calc&category=tools&". Each present parameter is URL-encoded and
        // followed by "&".
        StringBuilder urlBuilder = new StringBuilder(ApiClient.base + "/api/requests?");
        try {
            if (keyword != null && !keyword.trim().isEmpty()) {
                String encodedKw = java.net.URLEncoder.encode(keyword.trim(), "UTF-8");
                urlBuilder.append("search=").append(encodedKw).append("&");
            }
            // "all" and empty both leave the category out, so the server applies no category
            // filter.
            if (currentCategory != null && !"all".equals(currentCategory) && !currentCategory.isEmpty()) {
                String encodedCat = java.net.URLEncoder.encode(currentCategory, "UTF-8");
                urlBuilder.append("category=").append(encodedCat).append("&");
            }
        } catch (Exception e) {
        }

        app.ui.ApiClient.enqueueRequest(new okhttp3.Request.Builder().url(urlBuilder.toString()).build(), callback);
    }

    public final android.view.View buildRequestView(JSONObject requestObject) {
        // The parent is passed so the item gets layout params from requestList, but attachToRoot
        // is false; the caller decides when to add it.
        android.view.View itemView = getLayoutInflater().inflate(R.layout.item_request, requestList, false);
        android.widget.TextView contentTextView = (android.widget.TextView) itemView.findViewById(R.id.tv_req_content);
        android.widget.TextView metaTextView = (android.widget.TextView) itemView.findViewById(R.id.tv_req_meta);

        contentTextView.setText(requestObject.optString("content"));
        // The meta line joins userName, category and replyCount with middle dots, and a missing
        // replyCount shows as 0.
        metaTextView.setText(requestObject.optString("userName") + " \u00b7 " + requestObject.optString("category") + " \u00b7 " + requestObject.optInt("replyCount", 0) + " \u4e2a\u56de\u5e94");

        String requestId = requestObject.optString("id");
        // A tap passes only the id, while a long press gets the whole JSON object so its listener
        // can read other fields.
        itemView.setOnClickListener(new RequestsClickListener(this, requestId, 0));
        itemView.setOnLongClickListener(new ActionLongClickListener(this, 4, requestObject));
        return itemView;
    }

    public final void showRequestDialog(String requestId, String initialContent, String initialCategory) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Converts 20 dp to pixels. At density 2.0 that is 40 px of side padding and 20 px of top
        // padding.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        int halfPadding = padding / 2;
        layout.setPadding(padding, halfPadding, padding, 0);

        android.widget.EditText contentEditText = new android.widget.EditText(this);
        contentEditText.setHint("描述你的需求，例如：我需要一个计算器，市面上的都太臃肿了，我要非常简洁的");
        contentEditText.setMinLines(3);
        contentEditText.setGravity(android.view.Gravity.TOP);
        if (initialContent != null) {
            contentEditText.setText(initialContent);
        }
        layout.addView(contentEditText);

        android.widget.TextView categoryTextView = new android.widget.TextView(this);
        categoryTextView.setPadding(0, halfPadding, 0, 0);

        // Held in an array so the click listener can update the chosen category
        final String[] selectedCategory = new String[]{initialCategory};
        // A null initial category shows fixed placeholder text instead of "null".
        String categoryText = "软件类型：" + (selectedCategory[0] == null ? "未选择" : selectedCategory[0]);
        categoryTextView.setText(categoryText);

        categoryTextView.setOnClickListener(new ActionClickListener(this, selectedCategory, categoryTextView, 7));
        layout.addView(categoryTextView);

        // A null requestId means a new request. The same requestId goes to the submit listener, so
        // one dialog handles both publishing and saving an edit.
        String dialogTitle = (requestId == null) ? "发布求软需求" : "编辑需求";
        String positiveButton = (requestId == null) ? "发布" : "保存";

        new android.app.AlertDialog.Builder(this).setTitle(dialogTitle).setView(layout).setPositiveButton(positiveButton, new RequestSubmitListener(this, contentEditText, selectedCategory, requestId)).setNegativeButton("取消", null).show();
    }

    public final void loadMyApps(String requestId) {
        app.ui.RequestsResultCallback callback = new app.ui.RequestsResultCallback(this, requestId, 1);
        okhttp3.OkHttpClient client = app.ui.ApiClient.httpClient;
        // A null cookie becomes an empty string because OkHttp's header() rejects null values.
        String cookie = app.ui.ApiClient.getCookie() != null ? app.ui.ApiClient.getCookie() : "";

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(ApiClient.base + "/api/apps?mine=1").header("Cookie", cookie);
        app.ui.ApiClient.enqueueRequest(builder.build(), callback);
    }
}
