/*
 * Shows a form for managing paid open-API grants, open only when ApiClient reports the role "top";
 * any other role gets a short toast and the activity finishes. The form takes an app slug and a
 * package name and hands both fields to the add button's listener with code 6. loadGrants clears
 * listContainer and requests the grant list with an OpenApiResultListener holding this activity.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ActionClickListener;
import app.ui.ScrollContainer;
import app.ui.OpenApiResultListener;
import app.ui.ApiClient;

public class OpenApiActivity extends Activity {
    public static final int INITIAL_TAB = 0;
    public LinearLayout listContainer;

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        // 顶级管理员才能管理
        String role = ApiClient.getUserRole();
        // Returning right after finish stops the rest of onCreate, including the layout and
        // loadGrants, from running for other roles.
        if (!"top".equals(role)) {
            Toast.makeText(this, "仅顶级管理员可管理授权", Toast.LENGTH_SHORT).show();
            finish();return;
        }

        setTitle("开放 API 付费授权");

        // Main UI
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = (int)(16 * getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);

        // Inputs
        EditText etSlug = new EditText(this);
        etSlug.setHint("应用 slug（如 demo-tts）");
        etSlug.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        container.addView(etSlug);

        EditText etPkg = new EditText(this);
        etPkg.setHint("绑定包名（如 com.example.app）");
        etPkg.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        container.addView(etPkg);

        Button btnAdd = new Button(this);
        btnAdd.setText("添加授权");
        btnAdd.setOnClickListener(new ActionClickListener(this, etSlug, etPkg, 6));
        container.addView(btnAdd);

        TextView tvList = new TextView(this);
        tvList.setText("已授权列表");
        tvList.setPadding(0, pad, 0, 8);
        container.addView(tvList);

        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(listContainer);

        setContentView(new ScrollContainer(this, container, 0));
        loadGrants();
    }

    public final void loadGrants() {
        // Clearing first leaves the list empty while the request is pending, and a repeated call
        // does not keep rows from an earlier load.
        listContainer.removeAllViews();
        OpenApiResultListener cb = new OpenApiResultListener(this, 0);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(
            ApiClient.base + "/api/admin/openapi").build(), cb);
    }


}
