/*
 * Reacts to broadcasts for whichever screen registered it, chosen by kind. Kind 1 reloads the
 * download list. Kind 2 shows a notice that can't be cancelled, whose button is handled by
 * SwitchClickListener. Any other kind refreshes each update row and starts an install once that
 * row's download is done.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;
import com.bralelix.client.UpdateCheckActivity;

import java.util.ArrayList;

import app.ui.AppFormData;
import app.ui.SwitchClickListener;

/**
 * The app's broadcast receiver; kind picks its screen. 1 and 3 follow the download queue
 * (DownloadManagerActivity, UpdateCheckActivity), 2 is MainActivity's account-stopped notice.
 */
public final class Dispatcher extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public Dispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                ((DownloadManagerActivity) owner).refreshList();
                break;
            case 2:
                // The backend stopped the account: say so, then back to the login page.
                new AlertDialogBuilder((Context) owner).setTitle("账号已停用").setMessage(intent.getStringExtra("msg"))
                        .setCancelable(false).setPositiveButton("确定", new SwitchClickListener(5, this)).show();
                break;
            default: {
                UpdateCheckActivity activity = (UpdateCheckActivity) owner;
                // Loops over a copy, so changes made to updateItems while rows refresh or installs
                // start don't disturb the iteration.
                for (AppFormData item : new ArrayList<>(activity.updateItems)) {
                    activity.refreshUpdateRow(item);
                    // add is reached only for finished downloads, and startInstall runs only when
                    // add returns true, so a slug already in handledPackages is not installed
                    // again.
                    if (DownloadService.getStatus(item.slug) == DownloadService.STATE_DONE && activity.handledPackages.add(item.slug)) {
                        activity.startInstall(item);
                    }
                }
                break;
            }
        }
    }
}
