/*
 * Handles clicks on MineFragment's menu entries. Each instance holds an action code, and a click
 * opens the login page, requests the user's follows, or starts one activity. Codes 4 and 6 both
 * open settings, 5 and 7 both open about, and 8 and 11 both open the download manager. Every other
 * code, including negative ones and those above 12, opens MyAppsActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.EditProfileActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.SettingsActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;
import com.bralelix.client.UploadQueueActivity;

public final class NavClickListener implements View.OnClickListener {

    public final MineFragment host;

    public final int action;

    /**
     * action is the code that onClick switches on, and it stays fixed for this instance.
     */
    public NavClickListener(MineFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MineFragment host = this.host;
        switch (action) {
            case 0:
                // The login page is only shown when getActivity() is a MainActivity; otherwise the click
                // does nothing.
                if (host.getActivity() instanceof MainActivity) {
                    ((MainActivity) host.getActivity()).showLoginPage();
                    break;
                }
                break;
            case 1:
                // Follows are only requested while getActivity() is non-null, so no request starts without
                // it.
                if (host.getActivity() != null) {
                    // The reply goes to an ItemsLoadCallback of kind 0 bound to the host fragment.
                    ApiClient.getMyFollows(new ItemsLoadCallback(host, 0));
                    break;
                }
                break;
            case 2:
                // Each of these branches builds an explicit Intent for one activity class and
                // starts it through the fragment, so the new screen opens on top of the fragment's
                // activity.
                host.startActivity(new Intent(host.getContext(), FeedbackActivity.class));
                break;
            case 3:
                host.startActivity(new Intent(host.getContext(), UpdateCheckActivity.class));
                break;
            case 4:
                host.startActivity(new Intent(host.getContext(), SettingsActivity.class));
                break;
            case 5:
                host.startActivity(new Intent(host.getContext(), AboutActivity.class));
                break;
            case 6:
                host.startActivity(new Intent(host.getContext(), SettingsActivity.class));
                break;
            case 7:
                host.startActivity(new Intent(host.getContext(), AboutActivity.class));
                break;
            case 8:
                host.startActivity(new Intent(host.getContext(), DownloadManagerActivity.class));
                break;
            case 9:
                host.startActivity(new Intent(host.getContext(), EditProfileActivity.class));
                break;
            case 10:
                host.startActivity(new Intent(host.getContext(), UploadAppActivity.class));
                break;
            case 11:
                // This branch builds its intent from requireContext() rather than getContext(), unlike the other
                // branches.
                host.startActivity(new Intent(host.requireContext(), DownloadManagerActivity.class));
                break;
            case 12:
                host.startActivity(new Intent(host.getContext(), UploadQueueActivity.class));
                break;
            default:
                // This branch receives 13 and every code not matched above.
                host.startActivity(new Intent(host.getContext(), MyAppsActivity.class));
                break;
        }
    }
}
