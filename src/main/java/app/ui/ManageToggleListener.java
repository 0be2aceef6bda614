/*
 * Turns a check box change on the app management screen into a server request through
 * ApiClient.manageApp, reporting results to ManageResultCallback in its mode 1. The action name is
 * the type with "_on" or "_off" appended. The "dev" type differs: unchecking sends "dev_off",
 * while checking opens a dialog for a developer name and leaves the request to
 * DeveloperSaveListener. The dialog's cancel button goes to SwitchClickListener with the same
 * check box.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bralelix.client.AppManageActivity;

import org.json.JSONObject;

public final class ManageToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AppManageActivity activity;
    public final String type;
    public final JSONObject info;
    public final CheckBox checkBox;

    public ManageToggleListener(AppManageActivity appManageActivity, String str, JSONObject jSONObject, CheckBox checkBox) {
        this.activity = appManageActivity;
        this.type = str;
        this.info = jSONObject;
        this.checkBox = checkBox;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        final CheckBox checkBox = this.checkBox;
        final AppManageActivity appManageActivity = this.activity;
        String str = this.type;
        // Only the "dev" type needs extra input before enabling. Turning it off needs no name, so
        // it goes straight to the request.
        if (str.equals("dev")) {
            if (!z) {
                str = "dev_off";
            } else {
                EditText editText = new EditText(appManageActivity);
                editText.setHint("\u8f93\u5165\u5f00\u53d1\u8005\u540d\u79f0");
                final JSONObject jSONObject = this.info;
                new AlertDialog.Builder(appManageActivity).setTitle("\u8bbe\u5b9a\u5f00\u53d1\u8005 - " + jSONObject.optString("name")).setView(editText).setPositiveButton("\u786e\u5b9a", new DeveloperSaveListener(appManageActivity, editText, checkBox, jSONObject, 0)).setNegativeButton("\u53d6\u6d88", new SwitchClickListener(3, checkBox)).show();
                // Returns before sending anything, because DeveloperSaveListener makes the request
                // once a name is confirmed.
                return;
            }
        } else {
            // A type t becomes "t_on" when checked and "t_off" when unchecked.
            str = str + (z ? "_on" : "_off");
        }
        // The app id comes from the JSON record's "id" field; org.json returns an empty string if
        // the field is absent.
        ApiClient.manageApp(this.info.optString("id"), str, null, new ManageResultCallback(appManageActivity, 1));
    }
}
