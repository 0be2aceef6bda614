/*
 * Passes network responses for the category admin screen to the UI thread. Actions 0 and 2 post a
 * CategoryLoadRunnable with variant 0 or 1, passing along the int, string and boolean from
 * onResponse. Action 1 and any other value post a CategoryToggleRunnable with variant 0 or 1,
 * passing only the boolean.
 */
package app.ui;

import com.bralelix.client.CategoryAdminActivity;

// CategoryAdminActivity
public final class CategoryAdminCallback implements ResponseCallback3 {
    public final int action;
    public final CategoryAdminActivity activity;

    public CategoryAdminCallback(CategoryAdminActivity categoryAdminActivity, int i) {
        this.action = i;
        this.activity = categoryAdminActivity;
    }

    @Override
    public final void onResponse(int i, String str, boolean z) {
        switch (this.action) {
            case 0:
                this.activity.runOnUiThread(new CategoryLoadRunnable(this.activity, z, i, str, 0));
                return;
            case 1:
                this.activity.runOnUiThread(new CategoryToggleRunnable(this.activity, z, 0));
                return;
            case 2:
                this.activity.runOnUiThread(new CategoryLoadRunnable(this.activity, z, i, str, 1));
                return;
            default:
                this.activity.runOnUiThread(new CategoryToggleRunnable(this.activity, z, 1));
                return;
        }
    }
}
