/*
 * Takes the answer to one move request and hands it to the UI thread as an EditProfileSaveTask of
 * kind 0. That task does the tallying. The counters and results arrays are passed by reference, so
 * every callback built with the same arrays feeds one shared count and one shared failure flag.
 */
package app.ui;

import com.bralelix.client.CatAppsAdminActivity;

public final class CatAppsMoveCallback implements ResponseCallback3 {

    public final CatAppsAdminActivity activity;

    public final int[] counters;
    public final boolean[] results;

    public final int total;
    public final String folderName;

    public CatAppsMoveCallback(CatAppsAdminActivity activity, int[] counters, boolean[] results, int total, String folderName) {
        this.activity = activity;
        this.counters = counters;
        this.results = results;
        this.total = total;
        this.folderName = folderName;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        int[] counters = this.counters;
        boolean[] results = this.results;
        int total = this.total;
        String folderName = this.folderName;
        CatAppsAdminActivity activity = this.activity;
        // Only the success flag reaches the task. The response code and body are dropped here.
        activity.runOnUiThread(new EditProfileSaveTask(activity, counters, success, results, total, folderName));
    }
}
