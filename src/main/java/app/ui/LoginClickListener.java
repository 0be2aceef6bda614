/*
 * Handles the four buttons of a LoginFragment, picked by type. Type 0 checks email and password
 * against /api/login-verify. Type 1 swaps the container for a RegisterFragment, and type 2 turns
 * on guest mode when the host is MainActivity. Any other type opens ResetPasswordActivity. For
 * login, the buttons are disabled before the request. A UiResultConsumer then receives the
 * outcome, either from the asynchronous ResponseHandler3 or directly if building the request
 * throws.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import util.TextUtils2;
import com.bralelix.client.MainActivity;
import com.bralelix.client.ResetPasswordActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

// 监听器类，用于处理登录页面的按钮点击事件
public final class LoginClickListener implements View.OnClickListener {

  // 存储点击事件需要操作的对象
  public final LoginFragment obj;
  // 存储点击事件的类型
  public final int type;

  // 构造函数，初始化监听器的元素和类型
  public LoginClickListener(LoginFragment obj, int type) {
    // Type only selects the branch in onClick. Every value other than 0, 1 and 2 falls to the
    // reset-password branch.
    this.type = type;
    this.obj = obj;
  }

  // 实现点击事件的处理逻辑
  @Override
  public final void onClick(View v) {
    switch (this.type) {
        case 0: // 点击登录按钮
            LoginFragment loginFragment = this.obj;
            String email = TextUtils2.textOf(loginFragment.emailField);
            String password = TextUtils2.textOf(loginFragment.passwordField);
            // 检查邮箱和密码是否为空
            if (!email.isEmpty() && !password.isEmpty()) {
                // Disabled before sending, so further taps cannot queue a second login while this
                // one is in flight.
                loginFragment.setButtonsEnabled(false);
                // 创建结果回调
                Object callback = new UiResultConsumer(loginFragment, email, password);
                
                // 执行登录请求
                // 初始化客户端工具
                OkHttpClient client = ApiClient.httpClient;
                // Any exception from filling the JSON or building the request is caught below and
                // reported through the same consumer, so the fragment gets a result on every path.
                try {
                        // 创建JSON对象，包含邮箱和密码
                        JSONObject json = new JSONObject();
                        json.put("email", email);
                        json.put("password", password);
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        // 构建请求体
                        RequestBody body = RequestBody.create(JSON, json.toString());
                        // 构建请求对象
                        Request request = new Request.Builder()
                                .url(ApiClient.base + "/api/login-verify")
                                .post(body)
                                .build();
                        // 发送请求
                        Call call = client.newCall(request);
                        // 设置回调处理请求结果
                        Callback responseHandler= new ResponseHandler3(1, callback);
                        // enqueue returns at once, and OkHttp calls the handler later on its own
                        // thread. ResponseHandler3 kind 1 casts the consumer to BiConsumer. It
                        // passes the body's ok flag with a reason, or false with a network or
                        // parse message on failure.
                        call.enqueue(responseHandler);
                } catch (Exception e) {
                        // 处理请求构造异常
                        ((UiResultConsumer)callback).accept(false, "请求构造失败");
                }
            } else {
                // 显示输入错误提示
                Toast.makeText(loginFragment.getContext(), "请填写所有字段", Toast.LENGTH_SHORT).show();
            }
            break;

        case 1: // 点击注册按钮
            // 跳转到注册页面
            LoginFragment loginFragment1 = this.obj;
            // 创建注册页Fragment
            RegisterFragment topFragment = new RegisterFragment();
            androidx.fragment.app.FragmentManager fragmentManager = loginFragment1.requireActivity().getSupportFragmentManager();
            // 在事务中放入注册页并提交
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            // No back-stack entry is added, so the register page replaces the login page in the
            // container outright.
            transaction.replace(com.raltenia.ysc.R.id.container, topFragment);
            transaction.commit();
            break;

        case 2: // 点击游客登录按钮
            // 切换到游客模式
            LoginFragment loginFragment11 = this.obj;
            // 判定当前Activity是否为主Activity
            Activity activity = loginFragment11.getActivity();
            // The instanceof check also rejects a null activity, so a tap after the fragment is
            // detached does nothing.
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) loginFragment11.getActivity();
                // 启用游客模式
                ApiClient.setGuestMode(mainActivity, true);
                // 显示主要标签
                mainActivity.showMainTabs();
            }
            break;

        default: // 点击重置密码按钮
            // 跳转到重置密码页面
            LoginFragment loginFragment2 = this.obj;
            // 创建重置密码Intent
            Intent intent = new Intent(loginFragment2.requireContext(), ResetPasswordActivity.class);
            // 启动重置密码界面
            loginFragment2.startActivity(intent);
            break;
    }
  }
}
