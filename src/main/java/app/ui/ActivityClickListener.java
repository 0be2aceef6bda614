/*
 * Stores a fixed index in the owning activity on click, then refreshes that activity. Mode 0
 * treats the activity as AppManageActivity: it sets tabIndex and reloads the apps. Any other mode
 * treats it as ReviewActivity: it sets rating and redraws the stars.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.bralelix.client.AppManageActivity;
import com.bralelix.client.ReviewActivity;

/**
 * 按索引的点击监听，记录索引后刷新页面：
 *   0 = AppManageActivity
 *   其他 = ReviewActivity
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;
    public final int index;

    public ActivityClickListener(Activity activity, int index, int mode) {
        action = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        int index = this.index;
        switch (action) {
            case 0: {
                // If the mode does not match the activity's real class, this cast throws
                // ClassCastException at click time.
                AppManageActivity activity2 = (AppManageActivity) activity;
                activity2.tabIndex = index;
                activity2.loadApps();
                break;
            }
            default: {
                ReviewActivity activity2 = (ReviewActivity) activity;
                activity2.rating = index;
                activity2.updateStars();
                break;
            }
        }
    }
}
