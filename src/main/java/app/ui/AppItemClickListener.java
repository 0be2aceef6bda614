/*
 * Handles taps on rows of a multi-type list whose adapter is owned by MyAppsActivity, using the
 * row's JSON object. With tag 0 it finds the installed package whose name matches the row's "pkg"
 * field and shows a two-item action dialog for it. Any other tag opens the detail page for the
 * row's "slug". Both paths cast the adapter's owner to MyAppsActivity, so the listener only fits
 * adapters owned by that activity.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MyAppsActivity;

import base.AlertDialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AppItemClickListener implements View.OnClickListener {

    // 0: show the actions menu for the installed package, otherwise open the detail page
    public final int type;

    public final MultiListAdapter holder;

    public final JSONObject item;

    public AppItemClickListener(MultiListAdapter usersHolder, JSONObject jSONObject, int i) {
        this.type = i;
        this.holder = usersHolder;
        this.item = jSONObject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.type;
        JSONObject jSONObject = this.item;
        MultiListAdapter usersHolder = this.holder;
        switch (i) {
            case 0:
                MyAppsActivity activity = (MyAppsActivity) usersHolder.owner;
                // Walks the activity's installedPackages list. If nothing matches, no dialog
                // appears, and the break after show means only the first match is used.
                for (PackageInfo pi : (ArrayList<PackageInfo>) activity.installedPackages) {
                    if (pi.packageName.equals(jSONObject.optString("pkg"))) {
                        String appName = String.valueOf(pi.applicationInfo.loadLabel(activity.getPackageManager()));
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(appName);
                        // The dialog passes the chosen item position to an AppActionClickListener
                        // built with tag 6, the matched package and its label.
                        builder.setItems(new CharSequence[]{"上传到应用商店", "分享安装包"}, new AppActionClickListener(activity, pi, appName, 6));
                        builder.show();
                        break;
                    }
                }
                break;
            default:
                MyAppsActivity activity2 = (MyAppsActivity) usersHolder.owner;
                Intent intent = new Intent(activity2, AppDetailActivity.class);
                intent.putExtra("slug", jSONObject.optString("slug"));
                // The boolean extra "manage" is set to true next to the slug, and optString yields
                // an empty slug when the field is absent.
                intent.putExtra("manage", true);
                activity2.startActivity(intent);
                break;
        }
    }
}
