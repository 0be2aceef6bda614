/*
 * Shows a toast with the outcome of an on/off request for the activity it was built with. Modes 0
 * and 1 cast to SettingsActivity and report enabled, disabled or failed. Any other mode casts to
 * MyAppsActivity, reports download blocked, allowed or failed, and reloads the apps after a
 * success.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.SettingsActivity;

import base.BaseActivity;

/**
 * 提示开关类操作的结果：
 *   0、1 = SettingsActivity 中的开关
 *   其他 = MyAppsActivity 下载禁止/允许，成功后刷新列表
 */
public final class ToastRunnable implements Runnable {
    public final int mode;
    public final BaseActivity target;
    public final boolean success;
    /**
     * on chooses between the two success messages and is ignored when success is false.
     */
    public final boolean on;

    public ToastRunnable(BaseActivity target, boolean success, boolean on, int actionMode) {
        mode = actionMode;
        this.target = target;
        this.success = success;
        this.on = on;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) target;
                Toast.makeText(activity, this.success ? (this.on ? "已开启" : "已关闭") : "操作失败", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                SettingsActivity activity = (SettingsActivity) target;
                Toast.makeText(activity, this.success ? (this.on ? "已开启" : "已关闭") : "操作失败", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // A failure leaves the list as it is. The cast throws if target is not a
                // MyAppsActivity.
                MyAppsActivity activity = (MyAppsActivity) target;
                Toast.makeText(activity, this.success ? (this.on ? "已禁止下载" : "已允许下载") : "操作失败", Toast.LENGTH_SHORT).show();
                if (this.success) activity.loadApps();
                break;
            }
        }
    }
}
