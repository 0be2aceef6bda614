/*
 * Queues one update row's download with DownloadService and then refreshes that row in
 * UpdateCheckActivity. The download URL is ApiClient.base + "/api/download/" + item.iconUrl. The
 * notification's PendingIntent reopens UpdateCheckActivity. run never reads kind.
 */
package compat;

import android.app.PendingIntent;
import android.content.Intent;

import com.bralelix.client.DownloadService;
import com.bralelix.client.UpdateCheckActivity;

import app.ui.ApiClient;
import app.ui.AppFormData;

/** Kind 12 queues the download of one update row, as 一键更新 does for every row. */
public final class DispatchRunnable implements Runnable {
    public final UpdateCheckActivity activity;
    public final int kind;
    public final AppFormData item;

    public DispatchRunnable(UpdateCheckActivity activity, int kind, AppFormData item) {
        this.activity = activity;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void run() {
        // The request code is the hash of iconUrl, or of version when iconUrl is null, so
        // different rows usually get separate PendingIntents. FLAG_UPDATE_CURRENT updates an
        // existing one that has the same code.
        int requestCode = (item.iconUrl != null ? item.iconUrl : item.version).hashCode();
        PendingIntent pi = PendingIntent.getActivity(activity, requestCode, new Intent(activity, UpdateCheckActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        DownloadService.enqueue(activity, ApiClient.base + "/api/download/" + item.iconUrl, item.slug,
                item.title + " " + item.description, item.version, pi);
        activity.refreshUpdateRow(item);
    }
}
