/*
 * Click listener that runs a stored Runnable. Both switch branches call run, so the kind value
 * does not change what a click does.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Runnable action;

    public ActionClickListener2(Runnable r, int i) {
        kind = i;
        action = r;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                action.run();
                break;
            }
            default: {
                action.run();
                break;
            }
        }
    }
}
