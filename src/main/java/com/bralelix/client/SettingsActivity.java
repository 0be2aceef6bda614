/*
 * Settings screen in which each button gets a SettingsClickListener with its own code. Which
 * entries are visible depends on the role from ApiClient.getUserRole() and on ApiClient.guestMode.
 * The roles "admin", "senior" and "top" see the users, admin-message, categories and
 * app-management entries. Only "senior" and "top" also get two extra buttons built in code.
 * Buttons created here are inserted at run time into the containers of buttons from the layout.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import base.BaseActivity;

import com.raltenia.ysc.R;

import app.ui.ApiClient;
import app.ui.SettingsClickListener;

import java.util.Arrays;

public class SettingsActivity extends BaseActivity {

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.btn_back).setOnClickListener(new SettingsClickListener(this, 0));
        Button btnUsers = findViewById(R.id.btn_users);
        Button btnMsgAdmin = findViewById(R.id.btn_msg_admin);
        String role = ApiClient.getUserRole();
        // A null or unknown role is not in the list, so it counts as non-admin and those entries
        // stay hidden.
        boolean isAdmin = Arrays.asList("admin","senior","top").contains(role);
        btnUsers.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        btnMsgAdmin.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        Button btnCategories = findViewById(R.id.btn_categories);
        btnCategories.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        btnUsers.setOnClickListener(new SettingsClickListener(this, 4));
        btnMsgAdmin.setOnClickListener(new SettingsClickListener(this, 5));
        // 应用管理入口
        android.widget.LinearLayout root = (android.widget.LinearLayout) btnMsgAdmin.getParent();
        Button btnAppMgmt = new Button(this);
        btnAppMgmt.setText("应用管理");
        btnAppMgmt.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        root.addView(btnAppMgmt);
        btnAppMgmt.setOnClickListener(new SettingsClickListener(this, 6));
        // In guest mode the account entry is hidden and the login entry shown. The account button
        // still gets its listener below in both cases.
        if (ApiClient.guestMode) {
            findViewById(R.id.btn_account).setVisibility(View.GONE);
            Button btnLogin = findViewById(R.id.btn_go_login);
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(new SettingsClickListener(this, 7));
        } else {
            findViewById(R.id.btn_go_login).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_account).setOnClickListener(new SettingsClickListener(this, 8));
        findViewById(R.id.btn_help).setOnClickListener(new SettingsClickListener(this, 9));

        findViewById(R.id.btn_cache).setOnClickListener(new SettingsClickListener(this, 10));
        // 在缓存按钮前添加"默认行为"入口
        LinearLayout cacheParent = (LinearLayout) findViewById(R.id.btn_cache).getParent();
        android.widget.Button btnDefaults = new android.widget.Button(this,
                null, android.R.attr.buttonBarButtonStyle);
        btnDefaults.setText("默认行为");
        // Inserting at the cache button's current index places the new button directly before it.
        // Math.max turns a -1 from indexOfChild into 0.
        cacheParent.addView(btnDefaults,
                Math.max(0, cacheParent.indexOfChild(findViewById(R.id.btn_cache))));
        btnDefaults.setOnClickListener(new SettingsClickListener(this, 11));
        // 下载目录入口
        findViewById(R.id.btn_download_dir).setOnClickListener(new SettingsClickListener(this, 12));
        findViewById(R.id.btn_categories).setOnClickListener(new SettingsClickListener(this, 1));
        // 仅 senior 及 top 可见
        if (Arrays.asList("senior","top").contains(role)) {
            // This is the same container as cacheParent, and the cache button shifts right after
            // each insertion. The final order is therefore default behaviour, admin quick
            // handling, API authorization, then cache.
            LinearLayout helpParent = (LinearLayout) findViewById(R.id.btn_cache).getParent();

            // 管理员快速处理
            Button btnAdminHandle = new Button(this);
            btnAdminHandle.setText("管理员快速处理");
            helpParent.addView(btnAdminHandle,
                    Math.max(0, helpParent.indexOfChild(findViewById(R.id.btn_cache))));
            btnAdminHandle.setOnClickListener(new SettingsClickListener(this, 2));

            // 开放 API 授权管理
            Button btnApiAuth = new Button(SettingsActivity.this);
            btnApiAuth.setText("开放 API 授权管理");
            helpParent.addView(btnApiAuth,
                    Math.max(0, helpParent.indexOfChild(findViewById(R.id.btn_cache))));
            btnApiAuth.setOnClickListener(new SettingsClickListener(this, 3));
        }
    }
}
