/*
 * Shows the outcome of an action on the app detail screen as a short toast, with the message pair
 * picked by mode. Mode 0 reports a ban ("已封禁" or "操作失败"), mode 1 a submitted report, and any other
 * mode a deletion. Only a successful deletion goes further: it asks for the app's ratings again
 * for the activity's slug, through a result callback of kind 8.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

public final class AppDetailResultTask2 implements Runnable {

    public final int mode;
    public final AppDetailActivity activity;
    public final boolean success;

    public AppDetailResultTask2(AppDetailActivity activity, boolean success, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean success = this.success;
        AppDetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                Toast.makeText(activity, success ? "已封禁" : "操作失败", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(activity, success ? "已提交，感谢反馈" : "提交失败", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, success ? "已删除" : "删除失败", Toast.LENGTH_SHORT).show();
                if (success) {
                    ApiClient.getAppRating(activity.slug, new AppDetailResultCallback(activity, 8));
                    return;
                }
                return;
        }
    }
}
