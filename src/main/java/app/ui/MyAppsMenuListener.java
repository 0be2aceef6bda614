/*
 * Acts on one choice from the menu shown for a developer's app. The tapped label is looked up in
 * the items list by index and compared with fixed strings. Toggling downloads sends an update
 * request, and tag management opens a checkbox dialog. Editing opens EditAppActivity with the
 * app's fields. Any label not matched earlier falls through to a delete confirmation.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralelix.client.EditAppActivity;
import com.bralelix.client.MyAppsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MyAppsMenuListener implements DialogInterface.OnClickListener {
    public final MyAppsActivity activity;
    public final List items;
    public final String appId;
    public final String appName;
    public final JSONObject app;
    public final boolean published;

    public MyAppsMenuListener(MyAppsActivity activity, ArrayList items, String appId, String appName, JSONObject app, boolean published) {
        this.activity  = activity;
        this.items     = items;
        this.appId     = appId;
        this.appName   = appName;
        this.app       = app;
        this.published = published;
    }

    @Override public void onClick(DialogInterface d, int which) {
        // which indexes the same list the dialog was built from, so items must keep the menu's
        // order.
        String act = (String) items.get(which);
        if ("禁止下载".equals(act) || "允许下载".equals(act)) {
            String desc     = app.optString("description");
            String cat      = app.optString("category");
            String platJson = app.optString("platforms", "[]");
            boolean pub2    = app.optBoolean("published", true);
            boolean isPub   = published;
            // The stored published flag is sent inverted, while the JSON's own published value
            // defaults to true when absent. The same stored flag goes to the callback, whose mode
            // 2 reports on MyAppsActivity.
            ApiClient.updateApp(appId, appName, desc, cat, platJson, pub2, !isPub, null, null,
                    new AppDetailCallback(activity, isPub, 2));
        } else if ("标记管理（推荐/置顶/违规）".equals(act)) {
            final String[] tagKeys = {"recommend:推荐", "top:置顶", "violation:违规", "official:官方", "yht:一号通"};
            final String[] tagLabels = {"推荐", "置顶", "违规", "官方", "一号通"};
            String cur = app.optString("tags", "");
            // Each box starts checked when its key appears anywhere in the raw tags string, by a
            // plain substring test. The array is shared with the toggle listener and read by the
            // save listener, where tagKeys lines up with tagLabels by index.
            final boolean[] chk = {cur.contains("recommend"), cur.contains("top"), cur.contains("violation"),
                    cur.contains("official"), cur.contains("yht")};
            base.AlertDialogBuilder tb = new base.AlertDialogBuilder(activity);
            tb.setTitle("标记管理 - " + app.optString("name"));
            tb.setMultiChoiceItems(tagLabels, chk, new MultiChoiceListener(1, chk));
            tb.setPositiveButton("保存", new DeveloperSaveListener(activity, chk, tagKeys, app, 4));
            tb.setNegativeButton("取消", null);
            tb.show();
        } else if ("编辑应用".equals(act)) {
            Intent it = new Intent(activity, EditAppActivity.class);
            it.putExtra("app_id", appId);
            it.putExtra("name", appName);
            it.putExtra("slug", app.optString("slug"));
            it.putExtra("category", app.optString("category"));
            it.putExtra("description", app.optString("description"));
            it.putExtra("platforms", app.optString("platforms", "[]"));
            activity.startActivity(it);
        } else {
            base.AlertDialogBuilder ad = new base.AlertDialogBuilder(activity);
            ad.setTitle("删除应用");
            ad.setMessage("确定删除「" + appName + "」及其全部版本？此操作不可恢复。");
            // Deletion happens only through AdminDialogClickListener mode 12, after the user
            // confirms.
            ad.setPositiveButton("删除", new AdminDialogClickListener(activity, 12, appId));
            ad.setNegativeButton("取消", null);
            ad.show();
        }
    }
}
