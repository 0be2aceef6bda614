/*
 * Shows a short toast on the given activity saying why one-click sign-in failed. kind picks the
 * message: 2 for a bad response, 4 for failing to get the ticket, and any other value for a
 * general network failure.
 */
package tasks;

import android.app.Activity;
import android.widget.Toast;

/** Tells the user why a one-click sign-in step failed; kind names the step. */
public final class ActivityRunnable implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityRunnable(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        String message;
        switch (kind) {
            case 2:
                message = "一键登录失败：返回数据异常";
                break;
            case 4:
                message = "获取票据失败，请检查网络";
                break;
            default:
                message = "一键登录失败，请检查网络";
                break;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
