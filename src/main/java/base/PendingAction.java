/*
 * Finishes MainActivity's startup once the user agreement has been read. It applies the hidden-tab
 * settings, opens the main tabs or the login page, and registers the account-stopped receiver. It
 * then posts the periodic and startup tasks to the main handler, asks the backend about this app's
 * own package, and finally handles the launching intent's deep link.
 */
package base;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.bralelix.client.MainActivity;
import com.raltenia.ysc.R;

import app.ui.ApiClient;
import app.ui.MainStartupRunnable;
import app.ui.PeriodicTask;
import app.ui.ReadCompleteCallback;
import app.ui.StateChangeCallback;

/** A step that waits for the user agreement; kind 29 finishes MainActivity's startup. */
public final class PendingAction implements ReadCompleteCallback {
    public final int kind;
    public final Object owner;

    public PendingAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReadComplete() {
        MainActivity activity = (MainActivity) owner;
        // started makes the whole step run only once, and a finishing activity is skipped.
        if (activity.started || activity.isFinishing()) return;
        activity.bottomNav = activity.findViewById(R.id.bottom_nav);
        // The tabs that 默认行为 hides.
        android.content.SharedPreferences defaults = activity.getSharedPreferences("defaults", Context.MODE_PRIVATE);
        activity.bottomNav.getMenu().findItem(R.id.nav_category).setVisible(!defaults.getBoolean("hide_category", false));
        activity.bottomNav.getMenu().findItem(R.id.nav_requests).setVisible(!defaults.getBoolean("hide_requests", false));
        // Guests see the main tabs too; only a signed-out user who is not a guest gets the login
        // page.
        if (ApiClient.isLoggedIn() || ApiClient.guestMode) {
            activity.showMainTabs();
        } else {
            activity.showLoginPage();
        }
        activity.started = true;
        IntentFilter banned = new IntentFilter("com.raltenia.ysc.ACCOUNT_BANNED");
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED lets only this app deliver
        // the broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(activity.refreshTask, banned, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(activity.refreshTask, banned);
        }
        activity.appState = new PeriodicTask(activity);
        activity.mainHandler.post(activity.appState);
        activity.mainHandler.post(new MainStartupRunnable(activity, 2));
        // Kind 3 runs only for a signed-in account, not in guest mode.
        if (ApiClient.isLoggedIn()) activity.mainHandler.post(new MainStartupRunnable(activity, 3));
        try {
            // The long version code is narrowed to int for StateChangeCallback; any failure here
            // skips the check.
            long build = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            ApiClient.getApp(activity.getPackageName(), new StateChangeCallback((int) build, activity));
        } catch (Exception ignored) {
        }
        activity.handleDeepLink(activity.getIntent());
    }
}
