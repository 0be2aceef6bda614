/*
 * Reacts to a category spinner by storing the picked category on its screen and reloading that
 * screen's list; kind chooses the ranking or the requests screen.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.bralelix.client.RankActivity;
import com.bralelix.client.RequestsActivity;

import java.util.List;

/**
 * A category spinner: kind 0 filters the ranking, kind 1 the requests. The first entry is the
 * spinner's "all" line.
 */
public final class FilterSelectListener implements AdapterView.OnItemSelectedListener {
    public final Activity activity;
    public final List items;
    public final int kind;

    public FilterSelectListener(Activity activity, List items, int kind) {
        this.activity = activity;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            RankActivity rank = (RankActivity) activity;
            // Position 0 maps to an empty string here but to "all" for requests, because each
            // screen has its own no-filter value. Other positions read items at the same index, so
            // items must line up with the spinner's entries.
            rank.selectedCategory = position == 0 ? "" : String.valueOf(items.get(position));
            rank.refreshList();
        } else {
            RequestsActivity requests = (RequestsActivity) activity;
            requests.category = position == 0 ? "all" : String.valueOf(items.get(position));
            requests.loadRequests();
        }
    }

    /**
     * When nothing is selected, the last filter and list stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
