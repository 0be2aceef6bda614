/*
 * Handles taps on the app detail screen. The mode fixed at construction picks one of four actions:
 * show the description as a bulleted, scrolling dialog; open the category list; open a profile; or
 * collect feedback text. Each instance is bound to one activity and one app record, and the mode
 * decides which fields of that record are read. Mode 2 requires the record to be an ApiResult. The
 * feedback path checks login through ApiClient before building its dialog, and hands submission to
 * AdminDialogClickListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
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

public final class AppDetailClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 are explicit, and every other value opens the
     * feedback dialog.
     */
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
                // A null or all-blank description makes the tap do nothing, with no dialog and no
                // message.
                String description = appInfo.description;
                String trimmed = description == null ? "" : description.trim();
                if (!trimmed.isEmpty()) {
                    LinearLayout linearLayout = new LinearLayout(appDetailActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Converts 20 dp to pixels, so a density of 2.0 gives 40 px of padding on each
                    // side.
                    int padding = (int) (appDetailActivity.getResources().getDisplayMetrics().density * 20.0f);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    ScrollView scrollView = new ScrollView(appDetailActivity);
                    LinearLayout linearLayout2 = new LinearLayout(appDetailActivity);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    // Runs of newlines give one bullet per line. Lines that are only spaces are
                    // dropped by the trimmed check below.
                    for (String line : trimmed.split("\\n+")) {
                        String text = line.trim();
                        if (!text.isEmpty()) {
                            TextView textView = new TextView(appDetailActivity);
                            textView.setText("\u2022 ".concat(text));
                            textView.setTextSize(16.0f);
                            // Each bullet line gets 8 dp above and below, for example 24 px at a
                            // density of 3.0.
                            int linePadding = (int) (appDetailActivity.getResources().getDisplayMetrics().density * 8.0f);
                            textView.setPadding(0, linePadding, 0, linePadding);
                            linearLayout2.addView(textView);
                        }
                    }
                    scrollView.addView(linearLayout2);
                    linearLayout.addView(scrollView);
                    // With no app name, a fixed fallback title is used, and the fixed suffix is
                    // still appended after it.
                    String title = appInfo.name;
                    if (title == null) {
                        title = "\u5e94\u7528\u4ecb\u7ecd";
                    }
                    new AlertDialog.Builder(appDetailActivity).setTitle(title.concat(" \u00b7 \u4ecb\u7ecd")).setView(linearLayout).setPositiveButton("\u5173\u95ed", null).show();
                    return;
                }
                return;
            case 1:
                // The category may be null; it is put into the intent extra as given and is not
                // checked here.
                String category = appInfo.category;
                Intent intent = new Intent(appDetailActivity, CategoryAppsActivity.class);
                intent.putExtra("category", category);
                appDetailActivity.startActivity(intent);
                return;
            case 2:
                // Casts the record to ApiResult to read its cookie, so mode 2 throws
                // ClassCastException if the record is a plain AppInfo.
                appDetailActivity.startActivity(ProfileActivity.createIntent(appDetailActivity, ((ApiResult) appInfo).cookie));
                return;
            default:
                // Without a login only a short toast is shown, and no dialog is built.
                if (!ApiClient.isLoggedIn()) {
                    Toast.makeText(appDetailActivity, "\u8bf7\u5148\u767b\u5f55\u540e\u518d\u53cd\u9988", Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText editText = new EditText(appDetailActivity);
                StringBuilder sb = new StringBuilder("\u5411\u300c");
                // Unlike the other branches, this one allows a null record and falls back to the
                // activity's slug in the hint.
                sb.append(appInfo != null ? appInfo.name : appDetailActivity.slug);
                sb.append("\u300d\u7684\u5f00\u53d1\u8005\u53cd\u9988\u95ee\u9898\u6216\u5efa\u8bae");
                editText.setHint(sb.toString());
                editText.setMinLines(3);
                // The hint and the typed text start at the top of the three-line box.
                editText.setGravity(Gravity.TOP);
                AlertDialogBuilder builder = new AlertDialogBuilder(appDetailActivity);
                builder.setTitle("\u53cd\u9988\u7ed9\u5f00\u53d1\u8005");
                builder.setView(editText);
                // Submission is handled by AdminDialogClickListener in its mode 1, which reads the
                // typed text from this EditText.
                builder.setPositiveButton("\u63d0\u4ea4", new AdminDialogClickListener(appDetailActivity, 1, editText));
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
        }
    }
}
