/*
 * Switches the version list on the app detail screen between showing every version and showing
 * only the first one. The activity's versionsExpanded flag is flipped on each tap. The list is
 * then rebuilt by clearing versionList, adding version views through addVersionViews, and
 * re-adding this label at the end so the toggle stays below the versions.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class VersionToggleListener2 implements View.OnClickListener {
    public final AppDetailActivity activity;
    public final TextView label;
    public final ApiResult app;
    public final List versions;

    public VersionToggleListener2(AppDetailActivity dashboardActivity, TextView textView, ApiResult appInfo, List arrayList, boolean z) {
        this.activity = dashboardActivity;
        this.label = textView;
        this.app = appInfo;
        this.versions = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppDetailActivity appDetailActivity = this.activity;
        // Flips the shared flag first, so the branch below handles the new state rather than the
        // old one.
        appDetailActivity.versionsExpanded = !appDetailActivity.versionsExpanded;
        TextView textView = this.label;
        ApiResult appInfo = this.app;
        List list = this.versions;
        if (appDetailActivity.versionsExpanded) {
            textView.setText("\u6536\u8d77\u5386\u53f2\u7248\u672c \u25b2");
            appDetailActivity.versionList.removeAllViews();
            appDetailActivity.addVersionViews(appInfo, list);
            // The label is removed by removeAllViews and added back last, so it always sits under
            // the versions.
            appDetailActivity.versionList.addView(textView);
            textView.setText("\u6536\u8d77\u5386\u53f2\u7248\u672c \u25b2");
            return;
        }
        appDetailActivity.versionList.removeAllViews();
        // Collapsing keeps only the first version. The list must not be empty, or subList(0, 1)
        // throws.
        appDetailActivity.addVersionViews(appInfo, list.subList(0, 1));
        appDetailActivity.versionList.addView(textView);
        // The collapsed label shows the full count, for example 5 when the list holds five
        // versions.
        textView.setText("\u67e5\u770b\u5168\u90e8 " + list.size() + " \u4e2a\u7248\u672c\uff08\u542b\u5386\u53f2\u7248/Beta\uff09 \u25bc");
    }
}
