/*
 * Handles the buttons on the update screen. Kind 0 closes it. Kind 1 queues a download for each
 * pending update through DownloadService and reports the counts in one toast. The default kind
 * opens a searchable dialog that fills a list from ApiClient.listApps, and the search field and
 * load callback share a one-element Runnable holder.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import app.network.ActivityCallback;
import util.TextUtils2;

import com.bralelix.client.DownloadService;
import com.bralelix.client.UpdateCheckActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** UpdateCheckActivity 所有 View.OnClickListener：kind 0=返回, 1=一键更新, 其余=管理更新。 */
public final class UpdateCheckClickListener implements View.OnClickListener {
    public final int kind;
    public final UpdateCheckActivity activity;

    public UpdateCheckClickListener(UpdateCheckActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                int count = 0, already = 0;
                for (AppFormData item : activity.updateItems) {
                    // Items already tracked by DownloadService under their slug count as already
                    // queued and are not re-enqueued.
                    if (DownloadService.getProgress(item.slug) != null) {
                        already++;
                        continue;
                    }
                    // Items tagged "violation" are not downloaded and not counted as queued. counter
                    // records them for the toast.
                    if (item.message != null && item.message.contains("violation")) {
                        activity.counter++;
                        continue;
                    } else {
                        // iconUrl carries the versionId stored when the update list was parsed.
                        String url = ApiClient.base + "/api/download/" + item.iconUrl;
                        // The request code is the hash of versionId, or of slug when versionId is
                        // null, so separate items get separate PendingIntents. FLAG_IMMUTABLE is
                        // required for PendingIntents on recent Android versions.
                        int notifId = (item.iconUrl != null ? item.iconUrl : item.version).hashCode();
                        PendingIntent proxyPi = PendingIntent.getActivity(activity,
                                notifId, new Intent(activity, UpdateCheckActivity.class),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        DownloadService.enqueue(activity, url, item.slug,
                                item.title + " " + item.description, item.version, proxyPi);
                        activity.refreshUpdateRow(item);
                    }
                    // Only enqueued items reach this, because the other paths continue first.
                    count++;
                }
                String msg;
                if (count > 0)
                    msg = "已加入 " + count + " 个下载任务" + (already > 0 ? TextUtils2.concat("（", already, " 个已在队列）") : "");
                else
                    msg = "所有应用均已在下载队列中";
                if (activity.counter > 0) msg += "；另有 " + activity.counter + " 个违规应用已跳过（可单独点其更新按钮确认）";
                // Reset after building the text so the next click counts from zero.
                activity.counter = 0;
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                AlertDialog.Builder searchInput = new AlertDialog.Builder(activity);
                searchInput.setTitle("管理更新");
                LinearLayout contentContainer = new LinearLayout(activity);
                contentContainer.setOrientation(LinearLayout.VERTICAL);
                EditText appListContainer = new EditText(activity);
                appListContainer.setHint("搜索应用名");
                appListContainer.setPadding(32, 16, 32, 8);
                contentContainer.addView(appListContainer);
                ScrollView content = new ScrollView(activity);
                LinearLayout savedApps = new LinearLayout(activity);
                savedApps.setOrientation(LinearLayout.VERTICAL);
                content.addView(savedApps);
                contentContainer.addView(content);
                List<JSONObject> lines = new ArrayList<>();
                // A one-element holder lets the TaskRunnable be assigned after the dialog exists
                // while the watcher and the callback share the same reference.
                Runnable[] doLoadSaved = new Runnable[1];
                // The dialog is shown before any data loads. The null listener on "完成" only closes
                // it.
                searchInput.setView(contentContainer).setPositiveButton("完成", null).show();
                doLoadSaved[0] = new TaskRunnable(activity, savedApps, appListContainer, lines, 2);
                appListContainer.addTextChangedListener(new TextChangeWatcher(doLoadSaved));
                // Results land in lines, and ActivityCallback kind 9 receives the holder so it can
                // run the loader when they arrive.
                ApiClient.listApps(null, null, new ActivityCallback(activity, lines, doLoadSaved, 9));
                break;
            }
        }
    }
}
