/*
 * Maps a dialog button on the APK receive screen to an action fixed at construction. Action 0
 * opens the upload screen, 1 installs the APK, and 2 or any other value closes the activity. The
 * index of the pressed button is ignored, so each button needs its own instance.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.ReceiveApkActivity;

/**
 * APK接收对话框按钮点击监听器
 */
public final class ReceiveApkClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ReceiveApkActivity activity;

    public ReceiveApkClickListener(ReceiveApkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        final int currentAction = this.action;
        ReceiveApkActivity activity = this.activity;
        switch (currentAction) {
            case 0:
                activity.openUploadActivity();
                break;
            case 1:
                activity.installApk();
                break;
            case 2:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
