/*
 * Handles three RegisterFragment buttons, chosen by action. Sending a code checks the email,
 * disables the send button and requests a register code; the reply goes to FragmentResultCallback
 * mode 0. Registering checks every field and the password, disables the register button and posts
 * the form as JSON to the register endpoint, with the email and password also given to
 * ActivityCallback. Any other action swaps the container to LoginFragment.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.network.ActivityCallback;
import util.TextUtils2;

/**
 * 注册页的点击监听：
 *   0 = 发送验证码
 *   1 = 注册
 *   其他 = 去登录
 */
public final class RegisterClickListener implements View.OnClickListener {
    public final int action;
    public final RegisterFragment owner;

    public RegisterClickListener(RegisterFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        RegisterFragment f = owner;
        switch (action) {
            case 0: { // 发送验证码
                String email = TextUtils2.textOf(f.emailInput);
                if (email.isEmpty()) { Toast.makeText(f.getContext(), "请先填写邮箱", Toast.LENGTH_SHORT).show(); return; }
                // Disabled before the request so repeated taps cannot send several codes. This
                // listener never enables it again.
                f.sendCodeButton.setEnabled(false);
                ApiClient.sendAuthCode(email, "register", new FragmentResultCallback(f, 0));
                break;
            }
            case 1: { // 注册
                String name = TextUtils2.textOf(f.nameInput);
                String email = TextUtils2.textOf(f.emailInput);
                String code = TextUtils2.textOf(f.codeInput);
                // Both passwords are read straight from the inputs, not through TextUtils2.getText.
                String pwd = f.passwordInput.getText().toString();
                String pwd2 = f.confirmInput.getText().toString();
                if (name.isEmpty() || email.isEmpty() || code.isEmpty() || pwd.isEmpty() || pwd2.isEmpty()) {
                    Toast.makeText(f.getContext(), "请填写所有字段（含验证码）", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 密码规则：≥8 位且至少含一个字母或数字
                if (pwd.length() < 8 || !(pwd.matches(".*[A-Z].*") || pwd.matches(".*[a-z].*") || pwd.matches(".*[0-9].*"))) {
                    Toast.makeText(f.getContext(), "密码需至少8位，且包含大写字母、小写字母或数字的至少一种", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checked after the strength rule, so a weak password shows the strength message
                // even when the two entries differ.
                if (!pwd.equals(pwd2)) { Toast.makeText(f.getContext(), "两次密码不一致", Toast.LENGTH_SHORT).show(); return; }
                f.registerButton.setEnabled(false);
                ActivityCallback callback = new ActivityCallback(f, email, pwd, 5);
                JSONObject json = new JSONObject();
                try {
                    json.put("name", name);
                    json.put("email", email);
                    json.put("password", pwd);
                    json.put("code", code);
                    json.put("confirmPassword", pwd2);
                } catch (Exception e) {}
                ApiClient.enqueueRequest(new Request.Builder().url(ApiClient.base + "/api/auth/register")
                        .post(RequestBody.create(json.toString(), MediaType.parse("application/json"))).build(), callback);
                break;
            }
            default: { // 去登录
                androidx.fragment.app.FragmentManager manager = f.requireActivity().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                // replace removes the fragment currently in the container, and no back-stack entry
                // is added, so Back does not return to registration.
                transaction.replace(com.raltenia.ysc.R.id.container, new LoginFragment());
                transaction.commit();
                break;
            }
        }
    }
}
