/*
 * A UI-thread task that does one of two jobs, chosen by the constructor. The first constructor
 * sets kind 0, which counts one reply in a batch of app moves on the category admin screen. The
 * second sets kind 1, which finishes a profile save on the edit profile screen. The fields are
 * stored loosely typed, and each branch casts them back to what its constructor took.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Toast;

import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.EditProfileActivity;

import java.io.Serializable;

import org.json.JSONObject;

public final class EditProfileSaveTask implements Runnable {

    public final Activity context;

    /**
     * For kind 0 this is the shared int counter array. For kind 1 it is the save Button.
     */
    public final Object view;
    public final boolean flag;
    public final String name;

    /**
     * For kind 0 this is the shared boolean failure array. For kind 1 it is the raw response body.
     */
    public final Serializable payload;
    public final int count;
    public final int kind;

    public EditProfileSaveTask(CatAppsAdminActivity context, int[] view, boolean flag, boolean[] payload, int count, String name) {
        this.kind = 0;
        this.context = context;
        this.view = view;
        this.flag = flag;
        this.payload = payload;
        this.count = count;
        this.name = name;
    }

    public EditProfileSaveTask(int count, Button view, EditProfileActivity context, String name, String payload, boolean flag) {
        this.kind = 1;
        this.context = context;
        this.view = view;
        this.flag = flag;
        this.name = name;
        this.payload = payload;
        this.count = count;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String name = this.name;
        int count = this.count;
        boolean flag = this.flag;
        Serializable payload = this.payload;
        Object view = this.view;
        Activity context = this.context;
        switch (kind) {
            case 0:
                CatAppsAdminActivity activity = (CatAppsAdminActivity) context;
                int[] counters = (int[]) view;
                boolean[] results = (boolean[]) payload;
                // counters[0] counts replies received so far by all tasks that share the array.
                // With count 3, the third reply raises processed to 3, and that reply produces the
                // report.
                int processed = counters[0] + 1;
                counters[0] = processed;
                // One failed reply sets results[0], and nothing resets it. The final toast then
                // shows the partial-failure message even when later replies succeed.
                if (!flag) {
                    results[0] = true;
                }
                // Report once every move request has answered
                if (processed == count) {
                    Toast.makeText(activity, results[0] ? "部分失败，请重试" : "已移动 " + count + " 个应用到「" + name + "」", Toast.LENGTH_LONG).show();
                    // Clearing the selection and reloading the category's app list happen only on
                    // the last reply, so once per batch.
                    activity.selectedIds.clear();
                    ApiClient.listApps(activity.categoryName, null, new CatAppsResultCallback(activity, 0));
                }
                return;
            default:
                EditProfileActivity activity2 = (EditProfileActivity) context;
                Button saveButton = (Button) view;
                String response = (String) payload;
                // The button is enabled again before the outcome is checked, so both paths leave
                // it usable.
                saveButton.setEnabled(true);
                if (flag) {
                    SharedPreferences prefs = ApiClient.prefs;
                    if (prefs != null) {
                        // The new name goes into the "userName" preference only when
                        // ApiClient.prefs is set. The toast and finish() happen either way.
                        prefs.edit().putString("userName", name).apply();
                    }
                    Toast.makeText(activity2, "已保存", Toast.LENGTH_SHORT).show();
                    activity2.finish();
                } else {
                    String message = "保存失败";
                    try {
                        // When the body parses as JSON, its "error" field replaces the default
                        // text. A body that won't parse keeps "保存失败". The count is then added in
                        // parentheses, e.g. count 400 gives "…(400)".
                        message = new JSONObject(response).optString("error", "保存失败");
                    } catch (Exception e) {
                    }
                    Toast.makeText(activity2, message + "(" + count + ")", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }
}
