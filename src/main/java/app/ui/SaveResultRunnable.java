/*
 * Applies a server answer to EditAppActivity on the UI thread. Kind 0 fills the update-permission
 * boxes from the loaded app; kind 1 ends a save by closing the screen or showing why it failed.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.bralelix.client.EditAppActivity;

import org.json.JSONObject;

/**
 * Shows an answer on EditAppActivity: kind 0 the app's update permissions as loaded, kind 1 the
 * result of saving.
 */
public final class SaveResultRunnable implements Runnable {
    public final EditAppActivity activity;
    public final boolean success;
    public final String body;
    public final int kind;

    public SaveResultRunnable(EditAppActivity activity, boolean success, String body, int kind) {
        this.activity = activity;
        this.success = success;
        this.body = body;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditAppActivity a = this.activity;
        if (kind == 0) {
            // A failed load leaves the boxes and restricted as they were.
            if (!success) return;
            try {
                JSONObject app = new JSONObject(body);
                a.restricted = true;
                // Missing fields fall back to false for allowing others' updates and to true for
                // requiring review.
                a.allowOthersUpdateCheck.setChecked(app.optBoolean("allowOthersUpdate", false));
                a.reviewRequiredCheck.setChecked(app.optBoolean("updateReviewRequired", true));
                // The review box is shown only while others may update.
                a.reviewRequiredCheck.setVisibility(a.allowOthersUpdateCheck.isChecked() ? View.VISIBLE : View.GONE);
                // Filling the boxes is no edit of the user's.
                a.hasChanges = false;
            } catch (Exception ignored) {
            }
            return;
        }
        if (success) {
            Toast.makeText(a, "已保存", Toast.LENGTH_SHORT).show();
            // The edits are now saved, so hasChanges is cleared before the screen closes.
            a.hasChanges = false;
            a.finish();
        } else {
            String error = "保存失败";
            try {
                // A JSON body such as {"error":"x"} shows x. A body that isn't JSON, or has no
                // error field, keeps 保存失败.
                error = new JSONObject(body).optString("error", error);
            } catch (Exception ignored) {
            }
            Toast.makeText(a, error, Toast.LENGTH_SHORT).show();
        }
    }
}
