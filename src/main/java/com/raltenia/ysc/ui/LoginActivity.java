/*
 * Signs a user in with an e-mail and password form and closes on success. The button sends the
 * trimmed e-mail and the untrimmed password through Api.login. On success the returned account,
 * nickname and role are stored with Api.saveUser, followed by a toast and finish. On error the
 * server's message is toasted and the form stays.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONObject;

/** Signs in with the account's e-mail and password, keeps the session through Api, and closes. */
public class LoginActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("登录");
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad); setContentView(root);
        EditText account=new EditText(this); account.setHint("邮箱"); account.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); root.addView(account);
        EditText password=new EditText(this); password.setHint("密码"); password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); root.addView(password);
        Button login=UiHelper.button(this,"登录",0xFF1E88E5,v->{
            // The password is not trimmed, so leading or trailing spaces stay part of it.
            String acc=account.getText().toString().trim(); String pw=password.getText().toString();
            // The user is saved before finish, so the session details are stored by the time this
            // screen closes.
            Api.login(this, acc, pw, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ Api.saveUser(LoginActivity.this, data.optString("account"), data.optString("nickname"), data.optString("role")); UiHelper.toast(LoginActivity.this,"登录成功"); finish(); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(LoginActivity.this,msg)); }});
        });
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); lp.topMargin=UiHelper.dp(this,16); root.addView(login, lp);
    }
}
