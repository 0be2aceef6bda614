/*
 * Turns a Runnable into a dialog button listener. Whichever button index is clicked, the stored
 * action runs once. Kind 0 and every other kind end in the same single call to the action.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.UpdateCheckActivity;

public final class DialogRunnableClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Runnable action;

    public DialogRunnableClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Runnable action = this.action;
        switch (kind) {
            case 0:
                action.run();
                return;
            default:
                boolean active = UpdateCheckActivity.active;
                action.run();
                return;
        }
    }
}
