package app.ui;

import com.bralelix.client.MainActivity;

/**
 * Polls for what MainActivity pops up: announcements for everyone, claim results and follow
 * updates for a signed-in user. It runs at startup and then every five minutes.
 */
public final class PeriodicTask implements Runnable {
    public final MainActivity activity;

    public PeriodicTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        ApiClient.getMessages(new MainCallback(activity, 1));
        if (ApiClient.isLoggedIn() && !ApiClient.guestMode) {
            ApiClient.getByPath("/api/messages?type=claim_result&unread=1", new MainCallback(activity, 2));
            ApiClient.getByPath("/api/messages?type=follow&unread=1", new MainCallback(activity, 3));
        }
        activity.mainHandler.postDelayed(this, 300000L);
    }
}
