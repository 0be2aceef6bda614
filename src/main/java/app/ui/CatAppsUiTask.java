/*
 * Applies a finished request's result to one of several admin screens, with action choosing the
 * screen. The activity is cast to that screen's class, so the action and activity must match or
 * the cast throws. The two constructors store the same values and differ only in the order of code
 * and body. On failure, most screens show a toast with code. On success the body is parsed as JSON
 * and either copied into the screen's list before its refresh method runs, or, for the open-API
 * screen, turned into rows directly. On the list screens, a parse error keeps whatever was added
 * so far and the refresh still runs.
 */
package app.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.UsersActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CatAppsUiTask implements Runnable {
    /**
     * Target screen: 0 CatAppsAdminActivity, 1 ChangelogActivity, 2 FeedbackActivity, 3
     * MainActivity, 4 MessageAdminActivity, 5 OpenApiActivity, any other value UsersActivity.
     */
    public final int action;
    public final Activity activity;
    public final boolean success;
    /**
     * An HTTP status on most paths, but action 3 compares the latest buildNumber against it as the
     * installed build number.
     */
    public final int code;
    public final String body;

    public CatAppsUiTask(Activity activity, boolean success, int code, String body, int action) {
        this.action = action;
        this.activity = activity;
        this.success = success;
        this.code = code;
        this.body = body;
    }

    public CatAppsUiTask(Activity activity, boolean success, String body, int code, int action) {
        this.action = action;
        this.activity = activity;
        this.success = success;
        this.body = body;
        this.code = code;
    }

    // Delivers a finished request's result to the screen selected by action.
    @Override
    public final void run() {
        switch (action) {
            case 0: {
                CatAppsAdminActivity catAppsActivity = (CatAppsAdminActivity) activity;
                if (!success) {
                    Toast.makeText(catAppsActivity, "加载失败: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList list = catAppsActivity.allApps;
                    // The list is cleared before parsing, so an unparseable body leaves the
                    // catalog empty rather than showing stale entries.
                    list.clear();
                    JSONArray array;
                    try {
                        array = new JSONArray(body);
                    } catch (Exception e) {
                        try {
                            // The list may also come wrapped in an object under "apps".
                            array = new JSONObject(body).optJSONArray("apps");
                        } catch (Exception e1) {
                            // optJSONArray gives null when 'apps' is absent, which is handled the
                            // same as a body that parses neither way: nothing is added.
                            array = null;
                        }
                    }
                    try {
                        if (array != null) {
                            // An element that is not an object ends the loop; the items added
                            // before it are kept.
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // filterApps runs even when nothing was loaded, so the view follows the
                    // cleared list.
                    catAppsActivity.filterApps();
                }
                return;
            }
            case 1: {
                ChangelogActivity changelogActivity = (ChangelogActivity) activity;
                if (success) {
                    // Only a successful save replaces the stored log; a failure leaves the
                    // previous log and display untouched.
                    changelogActivity.log = body;
                    changelogActivity.showChangelog(body);
                    Toast.makeText(changelogActivity, "已保存", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(changelogActivity, "保存失败: " + code, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                FeedbackActivity feedbackActivity = (FeedbackActivity) activity;
                if (!success) {
                    Toast.makeText(feedbackActivity, "加载失败: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList list = feedbackActivity.feedbackItems;
                    list.clear();
                    try {
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                    } catch (Exception e) {
                    }
                    // The adapter is notified even after a parse failure, and the empty-list toast
                    // then covers both an empty reply and an unparseable one.
                    feedbackActivity.feedbackAdapter.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        Toast.makeText(feedbackActivity, "暂无反馈", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) activity;
                if (success) {
                    try {
                        // A failed request, a missing 'versions' array or a non-object body ends
                        // silently here, with no toast.
                        JSONArray versions = new JSONObject(body).getJSONArray("versions");
                        // Only the first entry is treated as the latest release; versionJson is
                        // stored only when at least one version exists.
                        if (versions.length() != 0) {
                            mainActivity.versionJson = body;
                            // Here code holds the installed build number.
                            if (versions.getJSONObject(0).optInt("buildNumber", 0) > code) {
                                // Example: a latest buildNumber of 42 against an installed 41
                                // opens the dialog, while 41 or a missing buildNumber (read as 0)
                                // does not. A missing version or changelog shows as empty text.
                                mainActivity.showUpdateDialog(versions.getJSONObject(0).optString("version", ""),
                                        versions.getJSONObject(0).optString("changelog", ""));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 4: {
                MessageAdminActivity messageActivity = (MessageAdminActivity) activity;
                if (!success) {
                    Toast.makeText(messageActivity, "加载失败(" + code + ")", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList messages = messageActivity.messages;
                    // Cleared before parsing; a parse failure shows a toast but keeps the objects
                    // added before the error.
                    messages.clear();
                    try {
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            messages.add(array.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        Toast.makeText(messageActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                    // Reapplies the current trimmed search text so the reloaded list stays
                    // filtered.
                    messageActivity.filterMessages(messageActivity.searchInput.getText().toString().trim());
                }
                return;
            }
            case 5: {
                OpenApiActivity openApiActivity = (OpenApiActivity) activity;
                if (!success) {
                    Toast.makeText(openApiActivity, "加载失败: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // listContainer is not cleared here; rows are appended to whatever it
                        // already holds.
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            LinearLayout linearLayout = new LinearLayout(openApiActivity);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setPadding(0, 12, 0, 12);
                            linearLayout.setGravity(16);
                            TextView textView = new TextView(openApiActivity);
                            // Zero width with weight 1 makes the text take the space left beside
                            // the button.
                            textView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                            textView.setText(item.optString("appName") + "\n包名: " + item.optString("packageName"));
                            textView.setTextSize(14.0F);
                            linearLayout.addView(textView);
                            Button button = new Button(openApiActivity);
                            button.setText("移除");
                            // Removal is handed to ClickDispatcher with action 20 and this item's
                            // JSON object.
                            button.setOnClickListener(new ClickDispatcher(openApiActivity, 20, item));
                            linearLayout.addView(button);
                            openApiActivity.listContainer.addView(linearLayout);
                        }
                        // An empty array shows a placeholder text instead of rows.
                        if (array.length() == 0) {
                            TextView textView = new TextView(openApiActivity);
                            textView.setText("暂无授权");
                            openApiActivity.listContainer.addView(textView);
                        }
                    } catch (Exception e) {
                        // Rows added before a parse error stay in the container.
                        Toast.makeText(openApiActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            default: {
                UsersActivity usersActivity = (UsersActivity) activity;
                if (!success) {
                    Toast.makeText(usersActivity, "加载失败: " + code, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList list = usersActivity.users;
                    list.clear();
                    try {
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                    } catch (Exception e) {
                    }
                    // renderUsers runs after any successful response, even when parsing failed,
                    // showing the cleared or partly filled list.
                    usersActivity.renderUsers();
                }
                return;
            }
        }
    }
}
