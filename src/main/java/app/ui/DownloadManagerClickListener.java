/*
 * Routes the download manager's task-dialog buttons by kind. Kind 0 opens a delete confirmation
 * whose positive button is another instance with kind 1. Any other kind removes the task through
 * DownloadService and then refreshes the activity's list so the removal shows at once.
 */
package app.ui;

import common.DownloadItem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;

public final class DownloadManagerClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DownloadManagerActivity activity;
    public final DownloadItem item;

    public DownloadManagerClickListener(DownloadManagerActivity activity, DownloadItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        boolean z = true;
        DownloadItem downloadTask = this.item;
        DownloadManagerActivity downloadManagerActivity = this.activity;
        switch (i) {
            case 0:
                // The message adds a note about the downloaded package only when state is 2, the
                // same test that sets the flag passed on removal.
                new AlertDialog.Builder(downloadManagerActivity).setTitle("删除任务").setMessage("确定删除「" + downloadTask.title + "」" + (downloadTask.state == 2 ? "及其已下载的安装包" : "") + "吗？").setPositiveButton("删除", new DownloadManagerClickListener(downloadManagerActivity, downloadTask, 1)).setNegativeButton("取消", null).show();
                break;
            default:
                // the downloaded package is deleted only for finished tasks
                if (downloadTask.state != 2) {
                    z = false;
                }
                // z is true only for state 2 and is passed as removeTask's third argument.
                // refreshList runs afterwards so the list no longer shows the removed task.
                DownloadService.removeTask(downloadManagerActivity, downloadTask.slug, z);
                downloadManagerActivity.refreshList();
                break;
        }
    }
}
