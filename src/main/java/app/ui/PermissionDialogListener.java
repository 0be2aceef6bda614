/*
 * Handles a button on a dialog raised by the APK download task. Mode 0 drops the task's reference
 * to its progress dialog, and any other mode sends the user to the all-files access settings.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ApkDownloadTask owner;

    public PermissionDialogListener(ApkDownloadTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.owner.progressDialog = null;
                break;
            default:
                Activity ctx = this.owner.context;
                try {
                    // The per-app screen is tried first. If starting it throws, the general screen
                    // is tried, and if that also fails the press has no visible effect.
                    ctx.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                            Uri.parse("package:" + ctx.getPackageName())));
                } catch (Exception e1) {
                    // fall back to the general all-files access settings screen
                    try {
                        ctx.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    } catch (Exception e2) {
                    }
                }
        }
    }
}
