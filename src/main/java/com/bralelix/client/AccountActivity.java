/*
 * Shows the signed-in account and two actions, built in code. The name and role come from
 * ApiClient when the screen is created. The buttons pass AccountClickListener mode 0 to change the
 * password and mode 1 to sign out.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import app.ui.AccountClickListener;
import app.ui.ApiClient;

/** Settings → 账号: who is signed in, change the password, sign out. */
public class AccountActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账号");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp padding, converted to pixels.
        int p = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(p, p, p, p);
        TextView user = new TextView(this);
        user.setTextSize(17);
        // Read once in onCreate; the text doesn't follow later account changes while the screen is
        // open.
        user.setText("当前账号：" + ApiClient.getUserName() + "（" + ApiClient.getUserRole() + "）");
        layout.addView(user);
        Button password = new Button(this);
        password.setText("修改密码");
        password.setOnClickListener(new AccountClickListener(this, 0));
        layout.addView(password);
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(new AccountClickListener(this, 1));
        layout.addView(logout);
        setContentView(layout);
    }
}
