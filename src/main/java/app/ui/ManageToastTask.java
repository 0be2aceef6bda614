/*
 * Shows the result of an AppManageActivity action as a toast and reloads the app list only on
 * success. The two branches differ only in the success text.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.AppManageActivity;

/** AppManageActivity 操作结果提示：kind 0=保存结果, 其余=设定结果；成功后重新加载。 */
public final class ManageToastTask implements Runnable {
    /**
     * Any value other than 0 gets the "已设定" branch.
     */
    public final int kind;
    public final AppManageActivity activity;
    public final boolean success;

    public ManageToastTask(AppManageActivity activity, boolean success, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                android.widget.Toast.makeText(activity, success ? "已保存" : "操作失败", android.widget.Toast.LENGTH_SHORT).show();
                if (success) activity.loadApps();
                break;
            }
            default: {
                android.widget.Toast.makeText(activity, success ? "已设定" : "操作失败", android.widget.Toast.LENGTH_SHORT).show();
                if (success) activity.loadApps();
                break;
            }
        }
    }
}
