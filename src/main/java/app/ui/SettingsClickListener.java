/*
 * Handles every entry of the settings screen through one listener whose kind picks the action:
 * most kinds open another activity, while some change the mode or show a dialog. Kind 2 builds a
 * dialog with two switches, and each switch's listener is another instance of this class with kind
 * 13 or 14. Those two kinds send the switch's new state to the server.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.bralelix.client.AccountActivity;
import com.bralelix.client.AppManageActivity;
import com.bralelix.client.CacheSettingsActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.DefaultBehaviorActivity;
import com.bralelix.client.DownloadDirActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.SettingsActivity;
import com.bralelix.client.UsersActivity;

import app.network.ActivityCallback;

/**
 * The settings entries: 0 back, 1 categories, 2 the staff quick-processing switches, 3 Open-API
 * grants, 4 users, 5 system messages, 6 app management, 7 a guest goes to log in, 8 account,
 * 9 help, 10 cache, 11 default behaviour, 12 download folder; 13 and 14 are the two switches of 2.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        SettingsActivity a = this.activity;
        switch (kind) {
            case 0:
                a.finish();
                break;
            case 1:
                a.startActivity(new Intent(a, CategoryAdminActivity.class));
                break;
            case 2: {
                LinearLayout box = new LinearLayout(a);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setPadding(48, 24, 48, 0);
                Switch version = new Switch(a);
                version.setText("自动通过版本更新申请");
                version.setOnClickListener(new SettingsClickListener(a, 13));
                Switch claim = new Switch(a);
                claim.setText("自动通过应用申领");
                claim.setOnClickListener(new SettingsClickListener(a, 14));
                box.addView(version);
                box.addView(claim);
                new AlertDialog.Builder(a).setTitle("管理员快速处理").setView(box).setPositiveButton("关闭", null).show();
                // The dialog is already showing with both switches unchecked when this request
                // goes out. ActivityCallback kind 8 receives both switches to go with the answer.
                ApiClient.getByPath("/api/admin/auto-process", new ActivityCallback(a, version, claim, 8));
                break;
            }
            case 3:
                a.startActivity(new Intent(a, OpenApiActivity.class));
                break;
            case 4:
                a.startActivity(new Intent(a, UsersActivity.class));
                break;
            case 5:
                a.startActivity(new Intent(a, MessageAdminActivity.class));
                break;
            case 6:
                a.startActivity(new Intent(a, AppManageActivity.class));
                break;
            case 7:
                // Leaving guest mode restarts the main screen on its login page.
                ApiClient.setGuestMode(a, false);
                // Guest mode is switched off before the main screen starts. The two flags clear
                // the task, so Back can't return to the settings.
                a.startActivity(new Intent(a, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            case 8:
                a.startActivity(new Intent(a, AccountActivity.class));
                break;
            case 9: {
                String[] pages = new String[com.google.android.material.timepicker.AppHelpers.GUIDE_PAGES.length];
                // Titles are taken from GUIDE_TITLES starting at index 1: three guide pages list
                // the titles at 1, 2 and 3, so GUIDE_TITLES needs one more entry than GUIDE_PAGES.
                // SwitchClickListener kind 7 receives the picked index.
                for (int i = 0; i < pages.length; i++) pages[i] = com.google.android.material.timepicker.AppHelpers.GUIDE_TITLES[i + 1];
                new AlertDialog.Builder(a).setTitle("使用帮助").setItems(pages, new SwitchClickListener(7, a)).show();
                break;
            }
            case 10:
                a.startActivity(new Intent(a, CacheSettingsActivity.class));
                break;
            case 11:
                a.startActivity(new Intent(a, DefaultBehaviorActivity.class));
                break;
            case 12:
                a.startActivity(new Intent(a, DownloadDirActivity.class));
                break;
            default: {
                // The switch has already toggled when its click arrives, so isChecked gives the
                // new state.
                boolean on = ((Switch) v).isChecked();
                // Kind 13 maps to index 0 and the version key, and kind 14 to index 1 and the
                // claim key. Any other unlisted kind also ends up here and casts the clicked view
                // to Switch.
                ApiClient.setAutoProcess(new SettingsCallback(a, on, kind - 13), kind == 13 ? "autoApproveVersion" : "autoApproveClaim", on);
                break;
            }
        }
    }
}
