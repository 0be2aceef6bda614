/*
 * Switches the ranking screen between three tabs. Action 0 sets showAll and hides the category
 * picker, and action 1 clears showAll and shows the picker. Both clear followMode and reload
 * through refreshList. Any other value sets followMode, hides the picker and requests the
 * publisher ranking, which is handled by RankResultCallback action 1.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.RankActivity;

public final class RankTabClickListener implements View.OnClickListener {
    public final int action;
    public final RankActivity activity;

    public RankTabClickListener(RankActivity rankActivity, int i) {
        this.action = i;
        this.activity = rankActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.followMode = false;
                this.activity.showAll = true;
                this.activity.categorySpinner.setVisibility(View.GONE);
                this.activity.refreshList();
                return;
            case 1:
                this.activity.followMode = false;
                this.activity.showAll = false;
                this.activity.categorySpinner.setVisibility(View.VISIBLE);
                this.activity.refreshList();
                return;
            default:
                // showAll keeps whatever value the previous tab left.
                this.activity.followMode = true;
                this.activity.categorySpinner.setVisibility(View.GONE);
                RankResultCallback rankResultCallback = new RankResultCallback(this.activity, 1);
                ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/ranking?type=publisher").build(), rankResultCallback);
                return;
        }
    }
}
