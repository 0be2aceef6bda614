package app.ui;

import com.bralelix.client.CategoryAdminActivity;

// CategoryAdminActivity
public final class CategoryAdminCallback implements ResponseCallback3 {
    /**
     * Every branch moves its work to the UI thread. Actions 0 and 2 forward the status code and
     * body, while 1 and any other value forward only the success flag.
     */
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
                int i2 = CategoryAdminActivity.DEFAULT_VALUE;
                this.activity.runOnUiThread(new CategoryLoadRunnable(this.activity, z, i, str, 0));
                return;
            case 1:
                int i3 = CategoryAdminActivity.DEFAULT_VALUE;
                this.activity.runOnUiThread(new CategoryToggleRunnable(this.activity, z, 0));
                return;
            case 2:
                int i4 = CategoryAdminActivity.DEFAULT_VALUE;
                this.activity.runOnUiThread(new CategoryLoadRunnable(this.activity, z, i, str, 1));
                return;
            default:
                int i5 = CategoryAdminActivity.DEFAULT_VALUE;
                this.activity.runOnUiThread(new CategoryToggleRunnable(this.activity, z, 1));
                return;
        }
    }
}
