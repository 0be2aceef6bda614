/*
 * A Runnable that shows the result of one of two AppDetailActivity admin toggles, picked by kind:
 * allowing or forbidding downloads (0), or disabling and restoring (any other kind). The allowed
 * flag records which direction was requested and selects the success text. On success both
 * branches call loadApp() to refresh the page.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

public final class AppDetailToastTask implements Runnable {
    public final int kind;
    public final AppDetailActivity activity;
    public final boolean success;
    public final boolean allowed;
    public final String message;

    public AppDetailToastTask(AppDetailActivity activity, boolean success, boolean allowed, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
        this.allowed = allowed;
        this.message = message;
    }

    @Override
    public final void run() {
        AppDetailActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                boolean suc = this.success;
                boolean allow = this.allowed;
                String msg = this.message;
                // On failure the message is appended raw, e.g. "操作失败: timeout"; a null message
                // prints as "null".
                String finalText = suc
                    ? (allow ? "已允许下载" : "已禁止下载")
                    : "操作失败: " + msg;
                Toast.makeText(activity, finalText, Toast.LENGTH_SHORT).show();
                if (suc) {
                    activity.loadApp();
                }
                return;
            default:
                boolean suc2 = this.success;
                boolean action = this.allowed;
                String msg2 = this.message;
                if (suc2) {
                    Toast.makeText(activity, action ? "已禁用" : "已恢复", Toast.LENGTH_SHORT).show();
                    activity.loadApp();
                } else {
                    // Unlike kind 0, failure text goes through optErrorMessage with "操作失败" as the
                    // default instead of being shown raw.
                    Toast.makeText(activity, activity.optErrorMessage(msg2, "操作失败"), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
