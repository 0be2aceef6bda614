/*
 * Handles SearchActivity clicks. Action 0 runs the search, and any other action treats the clicked
 * view as a filter chip: it stores the matching filter type, restyles the chips and may search
 * again.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.SearchActivity;
import com.raltenia.ysc.R;

public final class SearchClickListener implements View.OnClickListener {

    public final int action;

    public final SearchActivity activity;

    public SearchClickListener(SearchActivity searchActivity, int action) {
        this.action = action;
        this.activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SearchActivity searchActivity = this.activity;
        switch (action) {
            case 0:
                searchActivity.performSearch();
                break;
            default:
                int id = view.getId();
                // Any view other than chip_user or chip_app selects all.
                searchActivity.filterType = id == R.id.chip_user ? "user" : id == R.id.chip_app ? "app" : "all";
                searchActivity.updateChipStyles();
                // Re-run the search when results are already shown
                if (searchActivity.resultTitle.getVisibility() == 0 && !searchActivity.searchInput.getText().toString().trim().isEmpty()) {
                    searchActivity.performSearch();
                    break;
                }
                break;
        }
    }
}
