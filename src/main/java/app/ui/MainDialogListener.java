/*
 * Acts on a button press in a dialog on the main screen, with mode choosing the action. The
 * actions are: open the default-behavior screen, request the notification permission, open
 * all-files access settings, open the install-unknown-apps settings for this package, or, for any
 * other mode, open the profile editor. The dialog's which argument is never read.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bralelix.client.DefaultBehaviorActivity;
import com.bralelix.client.EditProfileActivity;
import com.bralelix.client.MainActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                this.activity.startActivity(new Intent(this.activity, DefaultBehaviorActivity.class));
                break;
            }
            case 1: {
                // The result returns to the activity's permission callback tagged with request
                // code 101, so the same code must be checked there.
                this.activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
                break;
            }
            case 2: {
                try {
                    // The package: URI points the settings screen at this app's own entry.
                    this.activity.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                            Uri.parse("package:" + this.activity.getPackageName())));
                } catch (Exception e) {
                    // fall back to the general all-files access settings screen
                    try {
                        this.activity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    } catch (Exception e1) {
                    }
                }
                break;
            }
            case 3: {
                try {
                    // If no screen handles this intent, the exception is swallowed and nothing
                    // opens.
                    this.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + this.activity.getPackageName())));
                } catch (Exception e) {
                }
                break;
            }
            default: {
                this.activity.startActivity(new Intent(this.activity, EditProfileActivity.class));
                break;
            }
        }
    }
}
