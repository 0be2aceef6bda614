/*
 * Serves MainActivity in two roles. As the bottom navigation listener it swaps the shown fragment.
 * As a response callback it hands each answer to a PopupNotifyTask on the UI thread, with response
 * kinds 1 and 2 mapped to task kinds 0 and 1 and every other kind to 2.
 */
package app.ui;

import android.content.Intent;
import android.view.MenuItem;

import com.bralelix.client.MainActivity;
import com.bralelix.client.RequestsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltenia.ysc.R;

public final class MainCallback implements BottomNavigationView.OnNavigationItemSelectedListener, ResponseCallback3 {
    public final int kind;
    public final MainActivity activity;

    public MainCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Kind 0: a bottom tab was picked. 需求 opens its own screen and leaves the tab as it was. */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_requests) {
            this.activity.startActivity(new Intent(this.activity, RequestsActivity.class));
            return false;
        }
        // The mine and category ids get their own fragments; any other id, home included, gets a
        // new HomeFragment. Returning true marks the tab as selected.
        this.activity.showFragment(id == R.id.nav_mine ? new MineFragment() : id == R.id.nav_category ? new CategoryFragment() : new HomeFragment());
        return true;
    }

    @Override
    public final void onResponse(int code, String message, boolean success) {
        switch (this.kind) {
            case 1: {
                // Posting through runOnUiThread lets onResponse be called from any thread, such as
                // a network callback thread.
                this.activity.runOnUiThread(new PopupNotifyTask(this.activity, success, message, 0));
                break;
            }
            case 2: {
                this.activity.runOnUiThread(new PopupNotifyTask(this.activity, success, message, 1));
                break;
            }
            default: {
                this.activity.runOnUiThread(new PopupNotifyTask(this.activity, success, message, 2));
                break;
            }
        }
    }
}
