/*
 * Records each toggle of a multi-choice dialog into a caller-owned boolean array indexed by item
 * position. Both kinds do the same thing.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MyAppsActivity;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int kind;
    /**
     * Written in place, so the caller reads the final choices from its own array. It must be at
     * least as long as the dialog's item list.
     */
    public final boolean[] checked;

    public MultiChoiceListener(int kind, boolean[] checked) {
        this.kind = kind;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface d, int which, boolean isChecked) {
        switch (kind) {
            case 0: {
                checked[which] = isChecked;
                break;
            }
            default: {
                checked[which] = isChecked;
                break;
            }
        }
    }
}
