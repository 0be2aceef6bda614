/*
 * One click handler shared by three screens, where the mode decides how the two generic arguments
 * are cast. In mode 0, on the app detail screen, they are two lists and a search dialog for adding
 * a developer opens. In mode 1, on the default behaviour screen, they are an option array and
 * preferences, and a three-item choice opens. Any other mode, including the fixed 2 set by the
 * reset password constructor, sends a reset code to the typed email. The mode and the argument
 * types must match the host, or the casts throw ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.DefaultBehaviorActivity;
import com.bralelix.client.ResetPasswordActivity;

import app.network.ActivityCallback;
import util.TextUtils2;
import util.ButtonHolder;
import base.AlertDialogBuilder;
import base.BaseActivity;

import java.util.List;

/**
 * 多功能按钮点击监听器
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity context; // 宿主Activity
    public final Object arg1;
    public final Button button;
    public final Object arg2;

    /**
     * Fixes mode 2, which the switch handles in its default branch; tick must also be a Runnable,
     * since it is cast to one there.
     */
    public MultiActionClickListener(ResetPasswordActivity activity, EditText emailField, Button button, ButtonHolder tick) {
        this.mode = 2;
        this.context = activity;
        this.arg1 = emailField;
        this.button = button;
        this.arg2 = tick;
    }

    public MultiActionClickListener(BaseActivity host, Object first, Object second, Button button, int mode) {
        this.mode = mode;
        this.context = host;
        this.arg1 = first;
        this.arg2 = second;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        BaseActivity context = this.context;
        switch (mode) {
            case 0: {
                // 添加开发者 - 弹出搜索对话框
                AppDetailActivity activity = (AppDetailActivity) context;
                // searchView: 搜索输入框对象
                final EditText searchView = new EditText(activity);
                searchView.setHint("输入昵称或用户ID搜索");
                // DialogActionListener kind 0 gets the input box, both lists and the button, so
                // the search text is read only when 搜索 is tapped.
                new AlertDialog.Builder(activity).setTitle("添加开发者").setView(searchView).setPositiveButton("搜索", new DialogActionListener(activity, searchView, (List) arg1, (List) arg2, button, 0)).setNegativeButton("取消", null).show();
                break;
            }
            case 1: {
                // 默认行为单选对话框
                DefaultBehaviorActivity activity = (DefaultBehaviorActivity) context;
                String[] options = (String[]) arg1;
                SharedPreferences prefs = (SharedPreferences) arg2;
                // builder: 默认行为设置对话框构建器
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle("默认执行");
                // The three labels are item indices 0 to 2. DeveloperSaveListener kind 1
                // handles them together with options and prefs.
                builder.setItems(new CharSequence[]{"询问（每次都问）", "上传至商店", "安装"}, new DeveloperSaveListener(activity, options, prefs, button, 1));
                builder.show();
                break;
            }
            default: {
                // 验证码发送按钮
                ResetPasswordActivity activity = (ResetPasswordActivity) context;
                EditText emailField = (EditText) arg1;
                Runnable tick = (Runnable) arg2;
                // While a countdown is still running, the click does nothing, so no second code
                // can be requested before it ends.
                if (activity.countdownSeconds > 0) return;
                // email: 用户输入邮箱
                String email = TextUtils2.textOf(emailField);
                if (email.isEmpty()) {
                    Toast.makeText(activity, "请输入注册邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button before the request blocks repeated taps while the request
                // is in flight; ActivityCallback is handed both the button and tick.
                button.setEnabled(false);
                ApiClient.sendAuthCode(email, "reset", new ActivityCallback(activity, tick, button));
                break;
            }
        }
    }
}
