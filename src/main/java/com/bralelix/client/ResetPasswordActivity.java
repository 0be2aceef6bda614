/*
 * Reset-password screen that connects the email, code and two password fields to listeners. The
 * send-code button gets a ButtonHolder that shares the button and a main-looper Handler. The reset
 * button receives all four fields, and a third button goes back to login.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import util.ButtonHolder;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.AdminClickListener;
import app.ui.FormClickListener;
import app.ui.MultiActionClickListener;

public class ResetPasswordActivity extends BaseActivity {
    public static final int DEFAULT_ID;
    public int countdownSeconds = 0;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_reset_password);
        EditText etEmail = (EditText) findViewById(R.id.et_email);
        EditText etCode = (EditText) findViewById(R.id.et_code);
        EditText etPw1 = (EditText) findViewById(R.id.et_pw1);
        EditText etPw2 = (EditText) findViewById(R.id.et_pw2);
        Button btnSendCode = (Button) findViewById(R.id.btn_send_code);

        // A Handler on the main looper runs anything posted through it on the UI thread, where the
        // button may be changed.
        Handler handler = new Handler(getMainLooper());
        ButtonHolder countdownCallback = new ButtonHolder(this, btnSendCode, handler, 3);
        btnSendCode.setOnClickListener(new MultiActionClickListener(this, etEmail, btnSendCode, countdownCallback));

        findViewById(R.id.btn_reset).setOnClickListener(new FormClickListener(this, etEmail, etCode, etPw1, etPw2, 2));
        findViewById(R.id.btn_back_login).setOnClickListener(new AdminClickListener(6, this));
    }
}
