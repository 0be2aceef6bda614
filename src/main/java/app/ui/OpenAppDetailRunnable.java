/*
 * Opens the app detail screen from the profile activity for the app described by a JSON object,
 * keyed by its slug field.
 */
package app.ui;

import android.content.Context;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ProfileActivity;

import org.json.JSONObject;

public final class OpenAppDetailRunnable implements Runnable {
    public final int mode;
    public final ProfileActivity activity;
    public final JSONObject app;

    public OpenAppDetailRunnable(ProfileActivity activity, JSONObject app, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void run() {
        // Every mode, including the default, runs the same step, so the mode value does not change
        // the outcome.
        switch (this.mode) {
            case 0: {
                Context c = this.activity;
                // optString returns an empty string when slug is absent, and that empty value is
                // still passed on.
                c.startActivity(AppDetailActivity.createIntent(c, this.app.optString("slug")));
                break;
            }
            case 1: {
                Context c = this.activity;
                c.startActivity(AppDetailActivity.createIntent(c, this.app.optString("slug")));
                break;
            }
            default: {
                Context c = this.activity;
                c.startActivity(AppDetailActivity.createIntent(c, this.app.optString("slug")));
                break;
            }
        }
    }
}
