/*
 * Handles the download manager's toolbar clicks, with the action fixed by mode at construction.
 * Mode 0 closes the screen, mode 1 clears the current tab, and the remaining modes switch tabs.
 * Clearing only counts matching items and asks for confirmation. The removal itself runs in a
 * DownloadDialogListener whose mode matches the tab.
 */
package app.ui;

import common.DownloadItem;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;

import java.util.ArrayList;

public final class DownloadClickListener implements View.OnClickListener {
    public final int mode;
    public final DownloadManagerActivity activity;

    public DownloadClickListener(DownloadManagerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                ArrayList<DownloadItem> tasks;
                // For tab 0, the count is the finished APKs from loadFinishedApks plus tasks in
                // state 3. Example: 2 files and 1 state-3 task give 3 in the message. A count of 0
                // shows a toast and no dialog.
                if (this.activity.tabMode == 0) {
                    int size = this.activity.loadFinishedApks().size();
                    tasks = DownloadService.snapshotTasks();
                    for (DownloadItem downloadItem : tasks) {
                        if (downloadItem.state == 3) {
                            size++;
                        }
                    }
                    if (size == 0) {
                        Toast.makeText(this.activity, "\u5f53\u524d\u5206\u533a\u6ca1\u6709\u4efb\u52a1", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Confirming runs DownloadDialogListener mode 0; the negative button has
                        // no listener, so it only closes the dialog.
                        new AlertDialog.Builder(this.activity).setTitle("\u6e05\u7a7a\u5df2\u4e0b\u8f7d").setMessage("\u5c06\u5220\u9664 " + size + " \u6761\u8bb0\u5f55\u53ca\u5176\u5b89\u88c5\u5305\u6587\u4ef6\uff0c\u786e\u5b9a\u6e05\u7a7a\uff1f").setPositiveButton("\u6e05\u7a7a", new DownloadDialogListener(this.activity, 0)).setNegativeButton("\u53d6\u6d88", null).show();
                        return;
                    }
                }
                // Any other tabMode counts tasks in state 0 or 1 from a fresh snapshot.
                int i = 0;
                tasks = DownloadService.snapshotTasks();
                for (DownloadItem downloadItem : tasks) {
                    if (downloadItem.state == 0 || downloadItem.state == 1) {
                        i++;
                    }
                }
                if (i == 0) {
                    Toast.makeText(this.activity, "\u5f53\u524d\u5206\u533a\u6ca1\u6709\u4efb\u52a1", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Confirming runs DownloadDialogListener mode 1; the count shown is taken when
                    // the click happens.
                    new AlertDialog.Builder(this.activity).setTitle("\u6e05\u7a7a\u4e0b\u8f7d\u4e2d").setMessage("\u5c06\u79fb\u9664 " + i + " \u6761\u4efb\u52a1\uff08\u4e0b\u8f7d\u4e2d\u7684\u4efb\u52a1\u5c06\u88ab\u5ffd\u7565\uff0c\u4e0d\u4e2d\u65ad\u4e0b\u8f7d\uff09\uff0c\u786e\u5b9a\u6e05\u7a7a\uff1f").setPositiveButton("\u6e05\u7a7a", new DownloadDialogListener(this.activity, 1)).setNegativeButton("\u53d6\u6d88", null).show();
                    return;
                }
            case 2:
                // Mode 2 selects tab 0, and every mode from 3 up selects tab 1.
                this.activity.setTab(0);
                return;
            default:
                this.activity.setTab(1);
                return;
        }
    }
}
