/*
 * Opens the profile of the publisher in the tapped ranking row.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RankActivity;

import org.json.JSONObject;

/** A publisher row of the ranking opens that publisher's profile. */
public final class RankItemClickListener implements AdapterView.OnItemClickListener {
    public final RankActivity activity;

    public RankItemClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes followRanking directly, so the list must show followRanking in
        // the same order with no extra rows above it.
        JSONObject developer = (JSONObject) activity.followRanking.get(position);
        activity.startActivity(ProfileActivity.createIntent(activity, developer.optString("id")));
    }
}
