/*
 * Reacts to checkbox changes on the edit-app screen. Actions 0 and 1 mark the form as changed, and
 * action 0 also shows or hides the review-required box. Action 2 handles the scheduled-visibility
 * box and any other value the scheduled-delete box. Checking one of these after initialization
 * opens a date-time picker, given an EditAppResultCallback (1 or 3) and a CheckResetTask (0 or 1).
 * Unchecking resets the stored time to 0 and restores the box label.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.bralelix.client.EditAppActivity;

public final class EditAppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final EditAppActivity activity;

    public EditAppCheckListener(EditAppActivity editAppActivity, int i) {
        this.action = i;
        this.activity = editAppActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // This boxed zero is the value stored in visibleAt or deleteAt when its box is unchecked.
        Long l = 0L;
        switch (this.action) {
            case 0:
                // The review-required box shows only while this one is checked.
                this.activity.reviewRequiredCheck.setVisibility(z ? View.VISIBLE : View.GONE);
                this.activity.hasChanges = true;
                return;
            case 1:
                this.activity.hasChanges = true;
                return;
            case 2:
                EditAppActivity editAppActivity = this.activity;
                // The handler does nothing while changed is set. Checking a box before initialized
                // is set leaves both the stored time and the label untouched.
                if (!editAppActivity.changed) {
                    if (z && editAppActivity.initialized) {
                        editAppActivity.pickDateTime(new EditAppResultCallback(editAppActivity, 1), new CheckResetTask(editAppActivity, 0));
                        return;
                    }
                    if (!z) {
                        editAppActivity.visibleAt = l;
                        editAppActivity.visibleAtCheck.setText("启用定时显示");
                        return;
                    }
                    return;
                }
                return;
            default:
                EditAppActivity editAppActivity2 = this.activity;
                if (!editAppActivity2.changed) {
                    // Same flow as the visibility box, with callback 3 and reset task 1.
                    if (z && editAppActivity2.initialized) {
                        editAppActivity2.pickDateTime(new EditAppResultCallback(editAppActivity2, 3), new CheckResetTask(editAppActivity2, 1));
                        return;
                    }
                    if (!z) {
                        editAppActivity2.deleteAt = l;
                        editAppActivity2.deleteAtCheck.setText("定时删除");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
