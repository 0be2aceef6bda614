/*
 * Switches MyAppsActivity between two tabs and refilters the list. Mode 0 sets the activity's mode
 * to 0, and any other listener mode sets it to 1. In both cases firstTab is made bold and
 * secondTab normal. filterApps then runs again with the trimmed current search text, so the list
 * reflects the new tab.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import com.bralelix.client.MyAppsActivity;

public final class TabSwitchListener implements View.OnClickListener {
    public final int mode;
    public final MyAppsActivity activity;
    public final Button firstTab;
    public final Button secondTab;

    /**
     * The tab to highlight must be passed as firstTab, because both branches bold firstTab.
     */
    public TabSwitchListener(MyAppsActivity activity, Button firstTab, Button secondTab, int i) {
        this.mode = i;
        this.activity = activity;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
    }
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MyAppsActivity self = this.activity;
                Button tabReleases = this.firstTab;
                Button tabPending = this.secondTab;
                self.mode = 0;
                tabReleases.setTypeface(null, Typeface.BOLD);
                tabPending.setTypeface(null, Typeface.NORMAL);
                self.filterApps(self.searchInput.getText().toString().trim());
                return;

            default:
                MyAppsActivity self2 = this.activity;
                Button tabPending2 = this.firstTab;
                Button tabReleases2 = this.secondTab;
                self2.mode = 1;
                tabPending2.setTypeface(null, Typeface.BOLD);
                tabReleases2.setTypeface(null, Typeface.NORMAL);
                self2.filterApps(self2.searchInput.getText().toString().trim());
                return;
        }
    }
}
