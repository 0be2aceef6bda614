/*
 * Handles the two buttons of a dialog on the app detail screen. Kind 0 clears the activity's
 * pending APK path and tells the user where the file was kept. Any other kind opens the system
 * uninstall screen for the package named by path, using request code 9001 so the activity's result
 * handling can tell this answer apart.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

public final class UninstallConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppDetailActivity activity;
    public final String path;

    public UninstallConfirmListener(AppDetailActivity activity, String path, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                this.activity.pendingApkPath = null;
                Toast.makeText(this.activity, "已拒绝，文件已保存至 " + this.path, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                AppDetailActivity activity = this.activity;
                try {
                    // ACTION_DELETE with a package: URI asks the system to uninstall that package.
                    // If no activity can handle it or another exception occurs, its message is
                    // shown instead of crashing.
                    activity.startActivityForResult(
                        new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + this.path)), 9001);
                } catch (Exception e) {
                    Toast.makeText(this.activity, "无法启动卸载: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
