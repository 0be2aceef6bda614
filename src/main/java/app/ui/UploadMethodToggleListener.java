/*
 * Stores three hide-upload-method check boxes in preferences and blocks hiding all three at once.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bralelix.client.DefaultBehaviorActivity;

public final class UploadMethodToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DefaultBehaviorActivity activity;
    public final CheckBox urlCheck;
    public final CheckBox pickCheck;
    public final CheckBox installedCheck;
    public final SharedPreferences prefs;

    public UploadMethodToggleListener(DefaultBehaviorActivity defaultBehaviorActivity, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, SharedPreferences sharedPreferences) {
        this.activity = defaultBehaviorActivity;
        this.urlCheck = checkBox;
        this.pickCheck = checkBox2;
        this.installedCheck = checkBox3;
        this.prefs = sharedPreferences;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        DefaultBehaviorActivity defaultBehaviorActivity = this.activity;
        CheckBox checkBox = this.urlCheck;
        // If this change would leave all three boxes checked, the box just changed is unchecked
        // again and a toast is shown. Unchecking calls this listener a second time, and that call
        // saves the state with two boxes checked.
        if (checkBox.isChecked() && this.pickCheck.isChecked() && this.installedCheck.isChecked()) {
            compoundButton.setChecked(false);
            Toast.makeText(defaultBehaviorActivity, "\u81f3\u5c11\u4fdd\u7559\u4e00\u79cd\u4e0a\u4f20\u65b9\u5f0f", Toast.LENGTH_SHORT).show();
            return;
        }
        // All three flags are written together under "hide_url", "hide_pick" and "hide_installed".
        // apply stores them asynchronously.
        this.prefs.edit().putBoolean("hide_url", checkBox.isChecked()).putBoolean("hide_pick", this.pickCheck.isChecked()).putBoolean("hide_installed", this.installedCheck.isChecked()).apply();
    }
}
