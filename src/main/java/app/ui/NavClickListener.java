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

    public NavClickListener(MineFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MineFragment host = this.host;
        // Each action code opens one destination. Codes 4 and 6 both open settings, and 5 and 7
        // both open About. Every code above 12 opens MyAppsActivity.
        switch (action) {
            case 0:
                MineFragment currentInstance = MineFragment.currentInstance;
                // The login page is only shown when f() is a MainActivity; otherwise the click
                // does nothing.
                if (host.getActivity() instanceof MainActivity) {
                    ((MainActivity) host.getActivity()).showLoginPage();
                    break;
                }
                break;
            case 1:
                MineFragment currentInstance2 = MineFragment.currentInstance;
                // Follows are only requested while f() is non-null, so no request starts without
                // it.
                if (host.getActivity() != null) {
                    ApiClient.getMyFollows(new ItemsLoadCallback(host, 0));
                    break;
                }
                break;
            case 2:
                MineFragment currentInstance3 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), FeedbackActivity.class));
                break;
            case 3:
                MineFragment currentInstance4 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), UpdateCheckActivity.class));
                break;
            case 4:
                MineFragment currentInstance5 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), SettingsActivity.class));
                break;
            case 5:
                MineFragment currentInstance6 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), AboutActivity.class));
                break;
            case 6:
                MineFragment currentInstance7 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), SettingsActivity.class));
                break;
            case 7:
                MineFragment currentInstance8 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), AboutActivity.class));
                break;
            case 8:
                MineFragment currentInstance9 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), DownloadManagerActivity.class));
                break;
            case 9:
                MineFragment currentInstance10 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), EditProfileActivity.class));
                break;
            case 10:
                MineFragment currentInstance11 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), UploadAppActivity.class));
                break;
            case 11:
                MineFragment currentInstance12 = MineFragment.currentInstance;
                host.getClass();
                // This branch builds its intent from G() rather than i(), unlike the other
                // branches.
                host.startActivity(new Intent(host.requireContext(), DownloadManagerActivity.class));
                break;
            case 12:
                MineFragment currentInstance13 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), UploadQueueActivity.class));
                break;
            default:
                MineFragment currentInstance14 = MineFragment.currentInstance;
                host.getClass();
                host.startActivity(new Intent(host.getContext(), MyAppsActivity.class));
                break;
        }
    }
}
