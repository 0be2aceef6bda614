/*
 * Runs the action behind a dialog button on the download manager screen, chosen by an integer tag.
 * Tag 0 deletes every .apk file in the download directory and drops finished or failed tasks. Tag
 * 1 drops tasks whose state is 0 or 1. Any other tag opens the system page for allowing installs
 * from this app. The first two paths end with refreshList so the screen shows the changed task
 * list.
 */
package app.ui;

import common.DownloadItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;

import java.io.File;

public final class DownloadDialogListener implements DialogInterface.OnClickListener {

    // 0: clear finished downloads, 1: cancel running ones, otherwise open the install permission settings
    public final int type;

    public final DownloadManagerActivity activity;

    public DownloadDialogListener(DownloadManagerActivity downloadManagerActivity, int i) {
        this.type = i;
        this.activity = downloadManagerActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.type;
        DownloadManagerActivity downloadManagerActivity = this.activity;
        switch (i) {
            case 0:
                // listFiles returns null when the directory is missing or unreadable, hence the
                // check. The extension test ignores case, so a name such as "App.APK" is deleted
                // too.
                File[] files = com.google.android.material.timepicker.AppHelpers.downloadDir(downloadManagerActivity).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().toLowerCase().endsWith(".apk")) {
                            file.delete();
                        }
                    }
                }
                // Tasks are removed one by one by slug, and tasks in any other state are kept.
                for (DownloadItem item : DownloadService.snapshotTasks()) {
                    int state = item.state;
                    if (state == DownloadService.STATE_DONE || state == DownloadService.STATE_FAILED) {
                        DownloadService.removeTask(downloadManagerActivity, item.slug, false);
                    }
                }
                downloadManagerActivity.refreshList();
                return;
            case 1:
                for (DownloadItem item : DownloadService.snapshotTasks()) {
                    int state = item.state;
                    if (state == 0 || state == 1) {
                        DownloadService.removeTask(downloadManagerActivity, item.slug, false);
                    }
                }
                downloadManagerActivity.refreshList();
                return;
            default:
                try {
                    // If no activity handles this settings action, startActivity throws, and the
                    // catch shows a long toast asking the user to grant install permission by hand
                    // and try again.
                    downloadManagerActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + downloadManagerActivity.getPackageName())));
                    return;
                } catch (Exception unused) {
                    Toast.makeText(downloadManagerActivity, "请手动授予安装权限后重试", Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
