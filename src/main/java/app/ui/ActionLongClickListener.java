/*
 * Builds the menu or confirmation for a long-pressed row, with kind choosing the screen and with
 * owner and item cast to what that kind expects. Each menu hands the picked index to a separate
 * listener that also receives the item, so the order of labels decides which action an index
 * means. onLongClick returns true in every case, so the press is consumed and no ordinary click
 * follows.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.SearchActivity;

import common.DownloadItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Long presses. kind: 0 a category row, 1 a downloaded APK, 2 a download task, 3 an uploaded app
 * of My apps, 4 a request, 5 a reply's sharer, 6 a search history entry.
 */
public final class ActionLongClickListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;
    public final Object item;

    public ActionLongClickListener(Object owner, int kind, Object item) {
        this.owner = owner;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                MultiListAdapter adapter = (MultiListAdapter) owner;
                JSONObject category = (JSONObject) item;
                // The dialog uses the adapter's owner as its context. AdminDialogClickListener
                // kind 5 receives the index of the picked entry, counted in the order of these
                // four labels.
                new AlertDialog.Builder((android.content.Context) adapter.owner).setTitle(category.optString("name"))
                        .setItems(new String[]{"上移", "下移", "勾选归类", "删除"}, new AdminDialogClickListener(adapter, 5, category))
                        .show();
                break;
            }
            case 1: {
                DownloadManagerActivity activity = (DownloadManagerActivity) owner;
                StringPair2 apk = (StringPair2) item;
                // The file is deleted only through the confirm button, which
                // AdminDialogClickListener kind 8 handles.
                new AlertDialog.Builder(activity).setTitle("删除文件").setMessage("确定删除「" + apk.second + "」？")
                        .setPositiveButton("删除", new AdminDialogClickListener(activity, 8, apk))
                        .setNegativeButton("取消", null).show();
                break;
            }
            case 2:
                // Reuses the download manager's own handler for the task, calling it directly with
                // no dialog and index 0.
                new DownloadManagerClickListener((DownloadManagerActivity) owner, (DownloadItem) item, 0).onClick(null, 0);
                break;
            case 3: {
                MultiListAdapter adapter = (MultiListAdapter) owner;
                MyAppsActivity activity = (MyAppsActivity) adapter.owner;
                JSONObject app = (JSONObject) item;
                // An app without downloadEnabled counts as enabled, so its first entry offers to
                // disable downloads.
                boolean downloadEnabled = app.optBoolean("downloadEnabled", true);
                // The entries vary: three for ordinary users and four for staff. The list itself
                // goes to MyAppsMenuListener, so each index can be matched with its label.
                ArrayList<String> actions = new ArrayList<>();
                actions.add(downloadEnabled ? "禁止下载" : "允许下载");
                if (ApiClient.isStaff()) actions.add("标记管理（推荐/置顶/违规）");
                actions.add("编辑应用");
                actions.add("删除应用");
                new AlertDialog.Builder(activity).setTitle(app.optString("name"))
                        .setItems(actions.toArray(new String[0]), new MyAppsMenuListener(activity, actions,
                                app.optString("id"), app.optString("name"), app, downloadEnabled))
                        .show();
                break;
            }
            case 4: {
                RequestsActivity activity = (RequestsActivity) owner;
                JSONObject request = (JSONObject) item;
                ArrayList<String> actions = new ArrayList<>();
                // Other users see only this one entry. The list, the request and its id go to
                // DeveloperSaveListener kind 5.
                actions.add("回应需求");
                // Only its author and staff may change a request.
                if (ApiClient.isStaff() || ApiClient.getUserId().equals(request.optString("userId"))) {
                    actions.add("编辑需求");
                    actions.add("删除需求");
                }
                new AlertDialog.Builder(activity).setTitle("需求")
                        .setItems(actions.toArray(new String[0]), new DeveloperSaveListener(activity, actions, request.optString("id"), request, 5))
                        .show();
                break;
            }
            case 5: {
                RequestsActivity activity = (RequestsActivity) owner;
                // For this kind, item is the sharer's user id.
                activity.startActivity(ProfileActivity.createIntent(activity, (String) item));
                break;
            }
            // Kind 6 and any other value land here. SearchHistoryClickListener kind 0 gets the
            // entry and the index of 删除此条 or 清空全部.
            default: {
                SearchActivity activity = (SearchActivity) owner;
                new AlertDialog.Builder(activity).setTitle((String) item)
                        .setItems(new String[]{"删除此条", "清空全部"}, new SearchHistoryClickListener(activity, (String) item, 0))
                        .show();
                break;
            }
        }
        return true;
    }
}
