/*
 * Handles clicks on the app detail screen, with the action index given at construction choosing
 * one of eleven behaviours. These are closing the screen, building the per-app action menu,
 * opening upload, review or share flows, confirming deletion, recommending, and loading more
 * reviews. The menu path builds a list of labels from the user's role, whether the user uploaded
 * the app, the install state and the version list. It passes that same list to
 * AppActionClickListener, which acts on the chosen position. The recommend and load-more paths
 * send requests through ApiClient and report to AppDetailResultCallback with actions 11 and 8.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ReviewActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

// AppDetailActivity
public final class AppDetailClickListener2 implements View.OnClickListener {
    /**
     * Values 0 to 9 each have their own case; any other value loads more reviews.
     */
    public final int action;
    public final AppDetailActivity activity;

    public AppDetailClickListener2(AppDetailActivity appDetailActivity, int i) {
        this.action = i;
        this.activity = appDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                AppDetailActivity appDetailActivity = this.activity;
                // No menu is shown until the app details have been loaded into appInfo.
                if (appDetailActivity.appInfo != null) {
                    // Roles admin, senior and top count as staff; only senior and top also get the
                    // entry for editing download and rating data.
                    boolean isStaff = Arrays.asList("admin", "senior", "top").contains(ApiClient.getUserRole());
                    boolean isSenior = Arrays.asList("senior", "top").contains(ApiClient.getUserRole());
                    String userId = ApiClient.getUserId();
                    // The uploader is found by comparing the user id with appInfo.message; a null
                    // or empty id never matches.
                    boolean isUploader = userId != null && !userId.isEmpty() && userId.equals(appDetailActivity.appInfo.message);
                    ArrayList actions = new ArrayList();
                    String packageName = appDetailActivity.appInfo.packageName;
                    // installed starts as "has a package name" and is then narrowed by the package
                    // manager lookup below.
                    boolean installed = packageName != null && !packageName.isEmpty();
                    if (installed) {
                        // getPackageInfo throws when the package is not installed, which clears
                        // installed, so uninstall and update entries appear only for an installed
                        // package.
                        try {
                            appDetailActivity.getPackageManager().getPackageInfo(packageName, 0);
                        } catch (Exception unused) {
                            installed = false;
                        }
                    }
                    if (installed) {
                        actions.add("卸载");
                    }
                    if (installed && packageName != null && !packageName.isEmpty()) {
                        // The label shown is chosen by UpdateCheckActivity.isUpdateIgnored for this package.
                        actions.add(UpdateCheckActivity.isUpdateIgnored(appDetailActivity, packageName) ? "恢复更新" : "忽略更新");
                    }
                    JSONObject meta = appDetailActivity.appInfo.payload;
                    // The claim entry is left out for apps whose payload sets isDeveloperApp, and
                    // in guest mode; a null payload counts as not flagged.
                    if (!(meta != null && meta.optBoolean("isDeveloperApp", false)) && !ApiClient.guestMode) {
                        actions.add("应用申领");
                    }
                    if (isUploader || isStaff) {
                        actions.add("更新（上传新版本）");
                        actions.add("编辑");
                        actions.add("下载开关");
                    }
                    if (isStaff) {
                        actions.add("标记应用（推荐/置顶/违规）");
                        if (isSenior) {
                            actions.add("编辑数据（下载量/评分）");
                        }
                        String uploaderId = appDetailActivity.appInfo.message;
                        // Staff are not offered a ban when the uploader id is empty or when they
                        // are the uploader themselves.
                        if (uploaderId != null && !uploaderId.isEmpty() && !appDetailActivity.appInfo.message.equals(userId)) {
                            actions.add("封禁上传者");
                        }
                    }
                    if (isUploader || isStaff) {
                        actions.add("删除应用");
                    }
                    // Per-version entries appear only with at least two versions, and each version
                    // adds two entries, so three versions add six; with a single version none are
                    // listed.
                    if ((isUploader || isStaff) && appDetailActivity.appInfo.items.size() > 1) {
                        for (AppVersion appVersion : appDetailActivity.appInfo.items) {
                            actions.add("删除版本 v" + appVersion.version);
                            actions.add((appVersion.enabled ? "禁用版本 v" : "恢复版本 v") + appVersion.version);
                        }
                    }
                    // For example, a non-staff user who did not upload an app that is not
                    // installed and is flagged as a developer app has no entries, and gets a toast
                    // instead of an empty dialog.
                    if (actions.isEmpty()) {
                        Toast.makeText(appDetailActivity, "该应用暂无可执行的操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    base.AlertDialogBuilder alertDialogBuilder = new base.AlertDialogBuilder(appDetailActivity);
                    alertDialogBuilder.setTitle(appDetailActivity.appInfo.name);
                    // The listener receives the same list and package name, so the order of the
                    // adds above decides what each tapped position means.
                    alertDialogBuilder.setItems((CharSequence[]) actions.toArray(new String[0]), new AppActionClickListener(appDetailActivity, actions, packageName, 1));
                    alertDialogBuilder.show();
                    return;
                }
                return;
            case 2:
                AppDetailActivity appDetailActivity2 = this.activity;
                if (appDetailActivity2.appInfo != null) {
                    Intent intent = new Intent(appDetailActivity2, UploadAppActivity.class);
                    // This path passes app_id to the upload screen, while action 5 passes
                    // target_slug instead.
                    intent.putExtra("app_id", appDetailActivity2.appInfo.id);
                    appDetailActivity2.startActivity(intent);
                    return;
                }
                return;
            case 3:
                this.activity.confirmDeleteApp();
                return;
            case 4:
                AppDetailActivity appDetailActivity3 = this.activity;
                // Writing a review requires a logged-in user outside guest mode; otherwise only a
                // toast is shown.
                if (!ApiClient.guestMode && ApiClient.isLoggedIn()) {
                    appDetailActivity3.startActivity(new Intent(appDetailActivity3, ReviewActivity.class).putExtra("slug", appDetailActivity3.slug));
                    return;
                } else {
                    Toast.makeText(appDetailActivity3, "请先登录后再评论", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 5:
                AppDetailActivity appDetailActivity4 = this.activity;
                appDetailActivity4.startActivity(new Intent(appDetailActivity4, UploadAppActivity.class).putExtra("target_slug", appDetailActivity4.slug));
                return;
            case 6:
                AppDetailActivity appDetailActivity5 = this.activity;
                // Staff get a third option to copy the link; AppDetailDialogListener action 3
                // handles whichever position is picked.
                CharSequence[] charSequenceArr = ApiClient.isStaff() ? new CharSequence[]{"分享安装包", "分享口令", "复制链接"} : new CharSequence[]{"分享安装包", "分享口令"};
                base.AlertDialogBuilder alertDialogBuilder2 = new base.AlertDialogBuilder(appDetailActivity5);
                alertDialogBuilder2.setTitle("分享 " + appDetailActivity5.appInfo.name);
                alertDialogBuilder2.setItems(charSequenceArr, new AppDetailDialogListener(appDetailActivity5, 3));
                alertDialogBuilder2.show();
                return;
            case 7:
                AppDetailActivity appDetailActivity6 = this.activity;
                // reviewsExpanded is set before the request is sent, and while it stays true later
                // clicks here do nothing.
                if (!appDetailActivity6.reviewsExpanded) {
                    if (ApiClient.guestMode) {
                        Toast.makeText(appDetailActivity6, "请先登录后再推荐", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    appDetailActivity6.reviewsExpanded = true;
                    String slug = appDetailActivity6.slug;
                    AppDetailResultCallback appDetailResultCallback = new AppDetailResultCallback(appDetailActivity6, 11);
                    try {
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("appSlug", slug);
                        // Although built from newGetRequest, the post call sends a POST with the
                        // JSON body {"appSlug": slug}; a missing cookie becomes an empty Cookie
                        // header.
                        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/recommend").header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").post(okhttp3.RequestBody.create(jSONObject2.toString(), okhttp3.MediaType.parse("application/json"))).build(), appDetailResultCallback);
                        return;
                    } catch (Exception e) {
                        // A failure while building the body or request is reported through the
                        // same callback with -1, the exception text and false.
                        appDetailResultCallback.onResponse(-1, e.toString(), false);
                        return;
                    }
                }
                return;
            case 8:
                AppDetailActivity appDetailActivity7 = this.activity;
                appDetailActivity7.startActivity(new Intent(appDetailActivity7, ReviewActivity.class).putExtra("slug", appDetailActivity7.slug));
                return;
            case 9:
                AppDetailActivity appDetailActivity8 = this.activity;
                base.AlertDialogBuilder alertDialogBuilder3 = new base.AlertDialogBuilder(appDetailActivity8);
                alertDialogBuilder3.setTitle("删除评价");
                alertDialogBuilder3.setMessage("确定删除自己的这条评价吗？");
                // Deletion runs only when the positive button is pressed, through
                // AppDetailDialogListener action 4.
                alertDialogBuilder3.setPositiveButton("删除", new AppDetailDialogListener(appDetailActivity8, 4));
                alertDialogBuilder3.setNegativeButton("取消", null);
                alertDialogBuilder3.show();
                return;
            default:
                AppDetailActivity appDetailActivity9 = this.activity;
                // Each click raises the review limit by five, for example from 10 to 15, then
                // fetches the rating data again for AppDetailResultCallback action 8.
                appDetailActivity9.maxReviews += 5;
                ApiClient.getAppRating(appDetailActivity9.slug, new AppDetailResultCallback(appDetailActivity9, 8));
                return;
        }
    }
}
