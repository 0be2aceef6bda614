package app.ui;

import android.app.Activity;

import com.bralelix.client.MainActivity;

/**
 * The answer to the app's own update check: target is MainActivity and state the installed build.
 */
public final class StateChangeCallback implements ResponseCallback3 {
    public final Object target;
    public final int state;

    public StateChangeCallback(int i, Object obj) {
        this.target = obj;
        this.state = i;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        Activity activity = (MainActivity) this.target;
        int i2 = this.state;
        // state is passed through as the task's argument, with mode 3.
        activity.runOnUiThread(new CatAppsUiTask(activity, success, body, i2, 3));
    }
}
