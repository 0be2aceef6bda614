/*
 * Reacts to an EditAppActivity dialog button. The action fixed at construction decides the result,
 * not the clicked index: 0 calls submitUpdate(), and any other action sets savedOnExit to true and
 * then finishes the activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.EditAppActivity;

public final class EditAppDialogListener implements DialogInterface.OnClickListener {

    public final int action;

    public final EditAppActivity activity;

    public EditAppDialogListener(EditAppActivity editAppActivity, int action) {
        this.action = action;
        this.activity = editAppActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        EditAppActivity editAppActivity = this.activity;
        switch (action) {
            case 0:
                editAppActivity.submitUpdate();
                break;
            default:
                editAppActivity.savedOnExit = true;
                editAppActivity.finish();
                break;
        }
    }
}
