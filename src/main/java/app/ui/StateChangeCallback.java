package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import com.bralelix.client.MainActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * target's type depends on the caller: b casts it to SideSheetBehavior and onResponse casts it to
 * MainActivity. The wrong type throws ClassCastException.
 */
public final class StateChangeCallback implements ResponseCallback3, f0.t_2 {
    public final Object target;
    public final int state;

    public StateChangeCallback(int i, Object obj) {
        this.target = obj;
        this.state = i;
    }

    @Override
    public final boolean b(View view) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        int i = this.state;
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(util.TextUtils2.concat(new StringBuilder("STATE_"), i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        } else if (sideSheetBehavior.p == null || sideSheetBehavior.p.get() == null) {
            sideSheetBehavior.s(i);
            return true;
        } else {
            View view2 = (View) sideSheetBehavior.p.get();
            w.m mVar = new w.m(i, 3, sideSheetBehavior);
            ViewParent parent = view2.getParent();
            // Defers the change while a layout pass is pending on an attached view
            if (parent != null && parent.isLayoutRequested()) {
                if (view2.isAttachedToWindow()) {
                    view2.post(mVar);
                    return true;
                }
            }
            // Otherwise the change runs synchronously. Every path that does not throw returns
            // true.
            mVar.run();
            return true;
        }
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        Activity activity = (MainActivity) this.target;
        int i2 = this.state;
        // state is passed through as the task's argument, with mode 3.
        activity.runOnUiThread(new CatAppsUiTask(activity, success, body, i2, 3));
    }
}
