/*
 * Acts on a pick from the enable/disable dialog, where the first item means enabled and any other
 * item means disabled. If the pick matches the state this listener was created with, only a toast
 * is shown. Otherwise it resends the app's current id, name, description, category and platforms
 * with the new enabled flag, and AppDetailCallback receives that flag.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

/**
 * 应用状态切换监听器
 */
public final class AppDetailToggleListener implements DialogInterface.OnClickListener {
    public final boolean enabled;
    public final AppDetailActivity activity;

    public AppDetailToggleListener(AppDetailActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppDetailActivity host = activity;
        boolean newEnabled = (which == 0); // 第一项对应启用
        if (newEnabled == enabled) {
            // 状态未变化
            Toast.makeText(host, "已经是当前状态", Toast.LENGTH_SHORT).show();
            return;
        }
        
        AppInfo applicationInfo = host.appInfo;
        ApiClient.updateApp(applicationInfo.id, applicationInfo.name, applicationInfo.description, applicationInfo.category, applicationInfo.platforms, true, newEnabled, null, null, new AppDetailCallback(host, newEnabled, 0));
    }
}
