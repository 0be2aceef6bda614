/*
 * Handles the per-app buttons on the update-check screen by mode, working from an AppFormData. Its
 * fields are used this way: version as the app id for the detail screen, status as the changelog,
 * description as the version shown after "v", and message as the tag string.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.UpdateCheckActivity;

import base.AlertDialogBuilder;

// mode 0=下载安装, 1=查看详情, 2=更新日志, 其他=下载（带违规标记时先确认）
public final class UpdateCheckClickListener2 implements View.OnClickListener {
    public final int mode;
    public final UpdateCheckActivity activity;
    public final AppFormData appInfo;

    public UpdateCheckClickListener2(UpdateCheckActivity activity, AppFormData appInfo, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.startInstall(appInfo);
                break;
            case 1:
                activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.version));
                break;
            case 2:
                // A changelog that is null, empty or only whitespace shows a placeholder instead
                // of a blank dialog.
                String log = appInfo.status != null && !appInfo.status.trim().isEmpty()
                        ? appInfo.status : "（开发者未填写更新日志）";
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                dialog.setTitle(appInfo.title + " v" + appInfo.description + " 更新日志");
                dialog.setMessage(log);
                dialog.show();
                break;
            default:
                // The download task is built first so the same runnable can run at once or wait
                // for a confirm. For apps tagged "violation" (a substring match), it runs only
                // after the user confirms in the warning dialog.
                compat.DispatchRunnable task = new compat.DispatchRunnable(activity, 12, appInfo);
                String tags = appInfo.message;
                if (tags != null && tags.contains("violation")) {
                    base.AlertDialogBuilder warn = new base.AlertDialogBuilder(activity);
                    warn.setTitle("安全提醒");
                    warn.setMessage("该应用被标记为可能存在问题（暂未证实），安装请谨慎。确定要继续下载吗？");
                    warn.setNegativeButton("取消", null);
                    warn.setPositiveButton("仍要下载", new DialogRunnableClickListener(task, 1));
                    warn.show();
                } else {
                    task.run();
                }
                break;
        }
    }
}
