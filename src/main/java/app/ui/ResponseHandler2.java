/*
 * Applies the result of a background request to the screen or fragment that asked for it. Each
 * instance carries a type code, a target to update, a data payload whose class depends on the
 * type, and a success flag. run uses the type to pick one of seventeen branches. The chosen branch
 * casts target and data to the classes it expects, then updates views, lists or adapters, or shows
 * toasts. Because run touches views, it must run on the UI thread. Type 16, which the
 * three-argument constructor sets, falls to the default branch that shows the user agreement.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppManageActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAppsActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.ResetPasswordActivity;
import com.bralelix.client.SearchActivity;
import com.bralelix.client.UploadAppActivity;
import com.raltenia.ysc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler2 implements Runnable {
    /**
     * Cast in run to the activity or fragment that matches type; a type paired with the wrong
     * target raises ClassCastException.
     */
    public final Object target;
    public final int type;
    /**
     * When false, most branches show a toast or return without changing the screen.
     */
    public final boolean success;
    /**
     * Holds JSON text for most types, a List for types 6, 11 and 15, a Runnable array for type 1,
     * and a message string for types 7, 8 and 13.
     */
    public final Object data;
    public ResponseHandler2(int type, Object target, Object data, boolean success) {
        this.type = type;
        this.target = target;
        this.success = success;
        this.data = data;
    }

    @Override
    public final void run() {
        // Used to hide the empty view in case 6.
        int gone = View.GONE;
        // Filter text used in case 9 when the search box is absent.
        String emptyText = "";
        switch (this.type) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                String json = (String) this.data;
                // On failure nothing changes; on success the rewards are applied only when
                // rankButton exists.
                if (this.success) {
                    if (aboutActivity.rankButton != null) {
                        try {
                            ArrayList items = AmountItem.parseItems(json);
                            // An empty list just restores the plain label; a parse error is thrown
                            // before rankings is touched and is swallowed, leaving the old
                            // rankings in place.
                            if (items.isEmpty()) {
                                aboutActivity.rankButton.setText("打赏榜");
                            } else {
                                aboutActivity.rankings.clear();
                                // Shuffling gives a new order on each load, and rankIndex is reset
                                // to 0 before showNextReward runs.
                                Collections.shuffle(items);
                                aboutActivity.rankings.addAll(items);
                                aboutActivity.rankIndex = 0;
                                aboutActivity.showNextReward();
                                // The null check means a later successful load reuses the existing
                                // handler and posts no second RepeatingTask; the first task is
                                // posted 2000 ms after the first reward is shown.
                                if (aboutActivity.handler == null) {
                                    aboutActivity.handler = new Handler(Looper.getMainLooper());
                                    aboutActivity.handler.postDelayed(new androidx.activity.RepeatingTask(11, aboutActivity), 2000L);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                } else {
                    return;
                }
                break;
            }
            case 1: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                // Only element 0 runs on success, so the caller must supply a non-empty array.
                Runnable[] callbacks = (Runnable[]) this.data;
                if (this.success) {
                    callbacks[0].run();
                    break;
                } else {
                    // No toast is shown once the activity is finishing.
                    if (aboutActivity.isFinishing()) {
                        break;
                    } else {
                        Toast.makeText(aboutActivity, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
            case 2: {
                AppManageActivity appManageActivity = (AppManageActivity) this.target;
                String json = (String) this.data;
                // Rows are cleared for both outcomes, so a failed load leaves an empty list plus a
                // toast.
                appManageActivity.listContainer.removeAllViews();
                if (!this.success) {
                    Toast.makeText(appManageActivity, "加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // apps is emptied before parsing, so a parse error partway through keeps
                        // only the objects read so far and skips filterApps.
                        appManageActivity.apps.clear();
                        JSONArray array = new JSONObject(json).getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            appManageActivity.apps.add(array.getJSONObject(i));
                        }
                        appManageActivity.filterApps("");
                    } catch (Exception e) {
                        Toast.makeText(appManageActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                return;
            }
            case 3: {
                CatAppsAdminActivity catAppsAdminActivity = (CatAppsAdminActivity) this.target;
                String json = (String) this.data;
                if (!this.success) {
                    Toast.makeText(catAppsAdminActivity, "分类加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The response is a bare JSON array of category objects; names keeps the
                        // same order, so a chosen index points at the matching object in
                        // categories.
                        JSONArray array = new JSONArray(json);
                        ArrayList categories = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            categories.add(array.getJSONObject(i));
                        }
                        String[] names = new String[categories.size()];
                        for (int i = 0; i < categories.size(); i++) {
                            names[i] = ((JSONObject) categories.get(i)).optString("name");
                        }
                        base.AlertDialogBuilder builder = new base.AlertDialogBuilder(catAppsAdminActivity);
                        // The title counts selectedIds at the moment the dialog opens.
                        builder.setTitle("移动 " + catAppsAdminActivity.selectedIds.size() + " 个应用到");
                        builder.setItems(names, new AdminDialogClickListener(catAppsAdminActivity, 2, categories));
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    } catch (Exception e) {
                        Toast.makeText(catAppsAdminActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                return;
            }
            case 4: {
                CategoryAppsActivity categoryAppsActivity = (CategoryAppsActivity) this.target;
                String json = (String) this.data;
                if (this.success) {
                    UploadAdapter uploadAdapter = categoryAppsActivity.adapter;
                    // The adapter's list is replaced whole, not merged, before refresh.
                    uploadAdapter.items = AppInfo.parseList(json);
                    uploadAdapter.refresh();
                    break;
                } else {
                    Toast.makeText(categoryAppsActivity, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            case 5: {
                ChangelogActivity changelogActivity = (ChangelogActivity) this.target;
                String json = (String) this.data;
                if (this.success) {
                    // If the activity is finishing, this block is skipped and control also reaches
                    // the failure toast below.
                    if (!changelogActivity.isFinishing()) {
                        try {
                            JSONObject object = new JSONObject(json);
                            JSONArray current = object.optJSONArray("current");
                            JSONArray archived = object.optJSONArray("archived");
                            changelogActivity.contentLayout.removeAllViews();
                            // Converts 8 density-independent pixels to pixels and truncates: at
                            // density 1.5 this gives 12.
                            int density = (int) (8.0f * changelogActivity.getResources().getDisplayMetrics().density);
                            TextView textView = new TextView(changelogActivity);
                            textView.setText("历史日志");
                            textView.setTextSize(18.0f);
                            // Style 1 is Typeface.BOLD; a null family keeps the default typeface.
                            textView.setTypeface(null, 1);
                            textView.setPadding(0, density, 0, density);
                            changelogActivity.contentLayout.addView(textView);
                            // Only entries that are JSON objects count; other items are skipped
                            // without a message.
                            boolean hasEntries = false;
                            if (current != null) {
                                for (int i = 0; i < current.length(); i++) {
                                    JSONObject entry = current.optJSONObject(i);
                                    if (entry != null) {
                                        changelogActivity.addVersionItem(entry.optString("version", ""), entry.optString("changelog", ""), density);
                                        hasEntries = true;
                                    }
                                }
                            }
                            // The archived heading appears whenever that array is non-empty, even
                            // if none of its items are objects.
                            if (archived != null && archived.length() > 0) {
                                TextView archivedTitle = new TextView(changelogActivity);
                                archivedTitle.setText("已删除版本");
                                archivedTitle.setTextSize(14.0f);
                                archivedTitle.setAlpha(0.7f);
                                archivedTitle.setPadding(0, density * 2, 0, 0);
                                changelogActivity.contentLayout.addView(archivedTitle);
                                for (int i = 0; i < archived.length(); i++) {
                                    JSONObject entry = archived.optJSONObject(i);
                                    if (entry != null) {
                                        changelogActivity.addVersionItem(entry.optString("version", ""), entry.optString("changelog", ""), density);
                                        hasEntries = true;
                                    }
                                }
                            }
                            // With no usable entry in either array, a placeholder line follows the
                            // heading.
                            if (!hasEntries) {
                                TextView emptyView = new TextView(changelogActivity);
                                emptyView.setText("暂无历史日志");
                                emptyView.setPadding(0, density, 0, density);
                                changelogActivity.contentLayout.addView(emptyView);
                            }
                            // Returning here skips the failure toast at the end of this case.
                            return;
                        } catch (Exception e) {
                            Toast.makeText(changelogActivity, "解析失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                }
                Toast.makeText(changelogActivity, "获取历史日志失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                List list = (List) this.data;
                // The result is applied only while isAdded() is true; otherwise it is dropped and
                // refreshing is not stopped.
                if (homeFragment.isAdded()) {
                    // Refreshing stops for both outcomes once the fragment is attached.
                    homeFragment.refreshLayout.setRefreshing(false);
                    // A null list counts as a failure even when success is true.
                    if (this.success && list != null) {
                        UploadAdapter uploadAdapter = homeFragment.adapter;
                        uploadAdapter.items = list;
                        uploadAdapter.refresh();
                        // The empty view shows only for an empty list.
                        homeFragment.requireView().findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : gone);
                        break;
                    } else {
                        Toast.makeText(homeFragment.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            }
            case 7: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                String message = (String) this.data;
                // Buttons are enabled again for both outcomes.
                loginFragment.setButtonsEnabled(true);
                if (this.success) {
                    // Leaves guest mode before showing the main tabs; the host activity must be a
                    // MainActivity or the cast fails.
                    ApiClient.setGuestMode(loginFragment.requireActivity(), false);
                    ((MainActivity) loginFragment.requireActivity()).showMainTabs();
                    androidx.fragment.app.FragmentActivity hostActivity = loginFragment.requireActivity();
                    SharedPreferences prefs = hostActivity.getSharedPreferences("app", 0);
                    // Offer the tutorial only once after the first successful login.
                    if (!prefs.getBoolean("tutorial_done", false)) {
                        // The flag is saved before the dialog appears, so dismissing it with the
                        // negative button still marks the tutorial as done.
                        prefs.edit().putBoolean("tutorial_done", true).apply();
                        new AlertDialog.Builder(hostActivity).setTitle("新手引导")
                                .setMessage("要快速浏览一遍各页面的使用帮助吗？以后也可以在设置里随时查看。")
                                .setPositiveButton("好，看一下", new TutorialDialogListener(hostActivity, 0))
                                .setNegativeButton("下次再说", null).show();
                    }
                    break;
                } else {
                    // On failure data holds the text shown verbatim in the toast.
                    Toast.makeText(loginFragment.getContext(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 8: {
                MessageAdminActivity messageAdminActivity = (MessageAdminActivity) this.target;
                String message = (String) this.data;
                if (this.success) {
                    Toast.makeText(messageAdminActivity, "已发送", Toast.LENGTH_SHORT).show();
                    // Reloads the list so the sent message appears; a failure leaves the list
                    // untouched.
                    messageAdminActivity.loadMessages();
                    break;
                } else {
                    Toast.makeText(messageAdminActivity, "发送失败: " + message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 9: {
                MyAppsActivity myAppsActivity = (MyAppsActivity) this.target;
                String json = (String) this.data;
                if (this.success) {
                    // apps is cleared before parsing and parse errors are swallowed, so a bad
                    // response keeps only the objects read before the error and the filter still
                    // runs.
                    myAppsActivity.apps.clear();
                    try {
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            myAppsActivity.apps.add(array.getJSONObject(i));
                        }
                    } catch (Exception e) {
                    }
                    EditText searchBox = myAppsActivity.searchInput;
                    // Reapplies the text already typed, so the list keeps the user's filter after
                    // a reload.
                    myAppsActivity.filterApps(searchBox != null ? util.TextUtils2.textOf(searchBox) : emptyText);
                    break;
                } else {
                    Toast.makeText(myAppsActivity, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            case 10: {
                RegisterFragment registerFragment = (RegisterFragment) this.target;
                String json = (String) this.data;
                if (this.success) {
                    Toast.makeText(registerFragment.getContext(), "验证码已发送，请查收邮箱", Toast.LENGTH_SHORT).show();
                    // tickCount is reset to 60 before countdownRunnable is posted, so the
                    // countdown starts from a fresh value each time a code is sent.
                    registerFragment.tickCount = 60;
                    registerFragment.handler.post(registerFragment.countdownRunnable);
                    break;
                } else {
                    // Re-enabling the button lets the user ask for another code.
                    registerFragment.sendCodeButton.setEnabled(true);
                    Context context = registerFragment.getContext();
                    String error = "发送验证码失败";
                    try {
                        // Uses the server's "error" field when the body is a JSON object that has
                        // one; otherwise the fixed default text stays.
                        error = new JSONObject(json).optString("error", "发送验证码失败");
                    } catch (Exception e) {
                    }
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 11: {
                RequestsActivity requestsActivity = (RequestsActivity) this.target;
                List list = (List) this.data;
                List options = new ArrayList();
                // The "all" entry always comes first, followed by the server's categories or, when
                // the request failed or returned null, five fixed fallbacks.
                options.add("全部");
                if (!this.success || list == null) {
                    options.addAll(Arrays.asList("工具", "游戏", "社交", "阅读", "其他"));
                } else {
                    options.addAll(list);
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter(requestsActivity, android.R.layout.simple_spinner_dropdown_item, options);
                requestsActivity.categorySpinner.setAdapter(arrayAdapter);
                // The listener gets the same options list, so a selected spinner position maps to
                // the entry shown there.
                requestsActivity.categorySpinner.setOnItemSelectedListener(new FilterSelectListener(requestsActivity, options, 1));
                break;
            }
            case 12: {
                RequestsActivity requestsActivity = (RequestsActivity) this.target;
                String json = (String) this.data;
                // Old rows are removed before either outcome is shown.
                requestsActivity.requestList.removeAllViews();
                if (!this.success) {
                    requestsActivity.addMessageView("加载失败，下拉重试");
                    break;
                } else {
                    try {
                        // The parsed array is stored on the activity as requests, replacing the
                        // previous one.
                        requestsActivity.requests = new JSONObject(json).getJSONArray("list");
                        if (requestsActivity.requests.length() == 0) {
                            // An empty list shows a hint, and the loop below then adds nothing.
                            requestsActivity.addMessageView("还没有人发需求，点右上角发布第一个");
                        }
                        for (int i = 0; i < requestsActivity.requests.length(); i++) {
                            requestsActivity.requestList.addView(requestsActivity.buildRequestView(requestsActivity.requests.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        // A parse or view-building error appends this message after any rows
                        // already added.
                        requestsActivity.addMessageView("数据异常");
                    }
                    break;
                }
            }
            case 13: {
                ResetPasswordActivity resetPasswordActivity = (ResetPasswordActivity) this.target;
                String message = (String) this.data;
                // A long toast shows either the success text or the failure reason from data.
                Toast.makeText(resetPasswordActivity, this.success ? "密码已重置，请用新密码登录" : "重置失败: " + message, Toast.LENGTH_LONG).show();
                if (this.success) {
                    resetPasswordActivity.startActivity(new Intent(resetPasswordActivity, MainActivity.class));
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back does not return to the reset screen.
                    resetPasswordActivity.finishAffinity();
                    break;
                }
                break;
            }
            case 14: {
                SearchActivity searchActivity = (SearchActivity) this.target;
                String json = (String) this.data;
                if (this.success) {
                    ArrayList<AppInfo> apps = (ArrayList<AppInfo>) AppInfo.parseList(json);
                    ArrayList<AppInfo> recommended = new ArrayList<>();
                    for (AppInfo appInfo : apps) {
                        String tags = appInfo.tags;
                        // A plain substring check, so any tags text containing "recommend"
                        // matches.
                        if (tags != null && tags.contains("recommend")) {
                            recommended.add(appInfo);
                        }
                    }
                    if (recommended.isEmpty()) {
                        searchActivity.guessBox.setVisibility(View.GONE);
                        break;
                    } else {
                        Collections.shuffle(recommended);
                        // Keeps at most five shuffled picks: eight recommended apps give five
                        // chips, three give three.
                        List<AppInfo> picks = recommended.size() > 5 ? recommended.subList(0, 5) : recommended;
                        searchActivity.guessBox.setVisibility(View.VISIBLE);
                        searchActivity.guessList.removeAllViews();
                        for (AppInfo appInfo : picks) {
                            View chip = searchActivity.createHistoryChip(appInfo.name);
                            // Each chip's click goes to ClickDispatcher type 23 with that chip's
                            // AppInfo.
                            chip.setOnClickListener(new ClickDispatcher(searchActivity, 23, appInfo));
                            searchActivity.guessList.addView(chip);
                        }
                        break;
                    }
                } else {
                    // On failure guessBox is left as it was.
                    return;
                }
            }
            case 15: {
                UploadAppActivity uploadAppActivity = (UploadAppActivity) this.target;
                List list = (List) this.data;
                // A failed, null or empty result keeps the existing categories.
                if (this.success && list != null && !list.isEmpty()) {
                    uploadAppActivity.categories = list;
                    break;
                }
                break;
            }
            default: {
                Activity activity = (Activity) this.target;
                String json = (String) this.data;
                // The toast tells the user the agreement will appear again on the next launch.
                if (!this.success) {
                    Toast.makeText(activity, "网络异常，下次启动将重新弹出", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // A missing version defaults to 1; empty or missing content shows nothing and
                    // reaches the break below.
                    int version = object.optInt("version", 1);
                    String content = object.optString("content", "");
                    if (!content.isEmpty()) {
                        com.google.android.material.timepicker.AppHelpers.showAgreement(version, activity, new androidx.fragment.app.StartupCallback(null), content, false);
                        break;
                    }
                } catch (Exception e) {
                    // A parse error gets a similar toast that also promises a retry on the next
                    // launch.
                    Toast.makeText(activity, "加载协议失败，下次启动将重新弹出", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    // Handles the agreement response loaded for an activity.
    public ResponseHandler2(Activity target, String data, boolean success) {
        // No case handles 16, so run sends these agreement responses to its default branch.
        this.type = 16;
        this.success = success;
        this.target = target;
        this.data = data;
    }
}
