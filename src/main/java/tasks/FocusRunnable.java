package tasks;

import android.app.Activity;
import android.view.View;

/** Gives the focus back to the view that had it before a page was rebuilt; -1 means none. */
public final class FocusRunnable implements Runnable {
    public final int viewId;
    public final int kind;
    public final Activity activity;

    public FocusRunnable(int viewId, int kind, Activity activity) {
        this.viewId = viewId;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (viewId == -1) return;
        View view = activity.findViewById(viewId);
        if (view != null) view.requestFocus();
    }
}
