/*
 * Routes a checkbox toggle to one of two targets chosen by mode. Mode 0 keeps a shared set of
 * selected package names in step with the box. Any other mode stores the package's ignored-update
 * flag through the update-check screen.
 */
package app.ui;

import android.widget.CompoundButton;

import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.UpdateCheckActivity;

import java.util.HashSet;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;
    public final String packageName;

    public CheckedChangeListener(Object owner, String packageName, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // The set belongs to the activity behind the adapter, so every row's listener
                // edits the same set. Adding a name already present, or removing one that is
                // absent, changes nothing.
                HashSet<String> selected = ((CatAppsAdminActivity) ((MultiListAdapter) this.owner).owner).selectedIds;
                if (isChecked) {
                    selected.add(this.packageName);
                    break;
                } else {
                    selected.remove(this.packageName);
                }
                break;
            default:
                UpdateCheckActivity activity = (UpdateCheckActivity) this.owner;
                boolean active = UpdateCheckActivity.active;
                UpdateCheckActivity.setUpdateIgnored(activity, this.packageName, isChecked);
                break;
        }
    }
}
