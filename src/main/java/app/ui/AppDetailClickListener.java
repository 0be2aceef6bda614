package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.CategoryAppsActivity;
import com.bralelix.client.ProfileActivity;

import base.AlertDialogBuilder;

/**
 * Click handler shared by controls on the app detail screen. Mode 0 opens the description dialog,
 * 1 the category list, 2 the owner's profile, and any other mode the feedback dialog.
 */
public final class AppDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final AppDetailActivity activity;
    public final AppInfo app;

    public AppDetailClickListener(AppDetailActivity activity, AppInfo app, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.app = app;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        AppInfo appInfo = this.app;
        AppDetailActivity appDetailActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = AppDetailActivity.DEFAULT_MODE;
                appDetailActivity.getClass();
                String str = appInfo.description;
                // A null description counts as empty, so no dialog opens for null, empty or
                // whitespace-only text.
                String trim = str == null ? "" : str.trim();
                if (!trim.isEmpty()) {
                    LinearLayout linearLayout = new LinearLayout(appDetailActivity);
                    linearLayout.setOrientation(1);
                    // Converts 20dp to pixels, truncated: on a 2.0-density screen the padding is
                    // 40px.
                    int i3 = (int) (appDetailActivity.getResources().getDisplayMetrics().density * 20.0f);
                    linearLayout.setPadding(i3, i3, i3, i3);
                    ScrollView scrollView = new ScrollView(appDetailActivity);
                    LinearLayout linearLayout2 = new LinearLayout(appDetailActivity);
                    linearLayout2.setOrientation(1);
                    // Runs of newlines give one bullet per line. Lines that are only spaces are
                    // dropped by the trim check below.
                    for (String str2 : trim.split("\\n+")) {
                        String trim2 = str2.trim();
                        if (!trim2.isEmpty()) {
                            TextView textView = new TextView(appDetailActivity);
                            textView.setText("\u2022 ".concat(trim2));
                            textView.setTextSize(16.0f);
                            int i4 = (int) (appDetailActivity.getResources().getDisplayMetrics().density * 8.0f);
                            textView.setPadding(0, i4, 0, i4);
                            linearLayout2.addView(textView);
                        }
                    }
                    scrollView.addView(linearLayout2);
                    linearLayout.addView(scrollView);
                    String str3 = appInfo.name;
                    // Uses a fixed title when the app has no name.
                    if (str3 == null) {
                        str3 = "\u5e94\u7528\u4ecb\u7ecd";
                    }
                    new AlertDialog.Builder(appDetailActivity).setTitle(str3.concat(" \u00b7 \u4ecb\u7ecd")).setView(linearLayout).setPositiveButton("\u5173\u95ed", null).show();
                    return;
                }
                return;
            case 1:
                int i5 = AppDetailActivity.DEFAULT_MODE;
                appDetailActivity.getClass();
                String str4 = appInfo.category;
                int i6 = CategoryAppsActivity.DEFAULT_VALUE;
                Intent intent = new Intent(appDetailActivity, CategoryAppsActivity.class);
                // The category is passed under the key "category" even when it is null.
                intent.putExtra("category", str4);
                appDetailActivity.startActivity(intent);
                return;
            case 2:
                int i7 = AppDetailActivity.DEFAULT_MODE;
                appDetailActivity.getClass();
                appDetailActivity.startActivity(ProfileActivity.createIntent(appDetailActivity, ((ApiResult) appInfo).cookie));
                return;
            default:
                int i8 = AppDetailActivity.DEFAULT_MODE;
                appDetailActivity.getClass();
                // Feedback needs a logged-in session. Otherwise only a toast is shown and no
                // dialog opens.
                if (!ApiClient.isLoggedIn()) {
                    Toast.makeText(appDetailActivity, "\u8bf7\u5148\u767b\u5f55\u540e\u518d\u53cd\u9988", 0).show();
                    return;
                }
                EditText editText = new EditText(appDetailActivity);
                StringBuilder sb = new StringBuilder("\u5411\u300c");
                sb.append(appInfo != null ? appInfo.name : appDetailActivity.slug);
                sb.append("\u300d\u7684\u5f00\u53d1\u8005\u53cd\u9988\u95ee\u9898\u6216\u5efa\u8bae");
                editText.setHint(sb.toString());
                editText.setMinLines(3);
                // 48 is Gravity.TOP, so the hint and the typed text start at the top of the
                // three-line box.
                editText.setGravity(48);
                AlertDialogBuilder builder = new AlertDialogBuilder(appDetailActivity);
                builder.setTitle("\u53cd\u9988\u7ed9\u5f00\u53d1\u8005");
                builder.setView(editText);
                // The submit handler gets the EditText itself, not its current text, so it can see
                // what was typed by the time of the click.
                builder.setPositiveButton("\u63d0\u4ea4", new AdminDialogClickListener(appDetailActivity, 1, editText));
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
        }
    }
}
