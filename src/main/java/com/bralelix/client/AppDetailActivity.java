/*
 * Shows one app's details, looked up by the slug in the launching intent, and wires the buttons
 * and rows that act on it. loadApp sends the request, from a manage endpoint when the "manage"
 * extra is set. bindAppDetail parses a response body into appInfo, fills the header, developer and
 * badge rows, renders versions through addVersionViews, and starts the rating and recommend
 * requests. bindRatings draws the stars and reviews. appInfo is the shared state read by
 * isUpdateBlocked, the version rows, submitRating and confirmDeleteApp, so those depend on a bind
 * having run first. onResume starts installing any APK left in pendingApkPath and reloads the page
 * once it has been bound.
 */
package com.bralelix.client;

import util.TextUtils2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.network.ActivityCallback;
import app.ui.AppDetailClickListener;
import app.ui.AppDetailClickListener2;
import app.ui.AppDetailDialogListener;
import app.ui.UninstallConfirmListener;
import app.ui.AppDetailResultCallback;
import app.ui.ActionClickListener;
import app.ui.ApiClient;
import app.ui.ApiResult;
import app.ui.AppInfo;
import app.ui.AppVersion;
import app.ui.ClickDispatcher;
import app.ui.ProfileLinkSpan;
import app.ui.VersionToggleListener2;

import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import base.AlertDialogBuilder;
import base.BaseActivity;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.FocusRunnable;

/**
 * Screen state is held in public fields so helper listeners and callbacks built with a reference
 * to this activity can read and change it.
 */
public class AppDetailActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Identifies the app in every request URL. It comes from the "slug" extra and is fixed for the
     * life of the activity.
     */
    public String slug;
    public LinearLayout versionList;
    /**
     * Stays null until the first bindAppDetail. Methods that read it without a null check
     * (submitRating, parts of addVersionViews) must only run after that.
     */
    public ApiResult appInfo;
    /**
     * When true, loadApp uses the "/manage" endpoint instead of ApiClient.getApp. createIntent
     * never sets it, so it is false unless the caller adds the "manage" extra itself.
     */
    public boolean manage;

    /**
     * Builds the launch intent with only the slug, so the started screen reads "manage" as its
     * default of false.
     */
    public static Intent createIntent(Context context, String slug) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("slug", slug);
        return intent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. Otherwise every lookup returns
        // null and the listener setup throws.
        setContentView(R.layout.activity_detail);
        this.slug = getIntent().getStringExtra("slug");
        // The version list is cached because both bindAppDetail and addVersionViews rebuild its
        // children on every load.
        this.manage = getIntent().getBooleanExtra("manage", false);
        this.versionList = (LinearLayout) findViewById(R.id.version_list);
        findViewById(R.id.btn_back).setOnClickListener(new AppDetailClickListener2(this, 0));
        AppHelpers.showGuide(this, "detail", true);
        Button moreBtn = (Button) findViewById(R.id.btn_more);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setOnClickListener(new AppDetailClickListener2(this, 1));
        // appInfo is still null here, so only the "assist_update" preference can hide the
        // new-version button. bindAppDetail checks again once the developer flags are known.
        findViewById(R.id.btn_new_version).setVisibility(this.isUpdateBlocked() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_new_version).setOnClickListener(new AppDetailClickListener2(this, 2));
        findViewById(R.id.btn_delete_app).setOnClickListener(new AppDetailClickListener2(this, 3));
        // The first load. Later reloads come from onResume, the uninstall result and other callers
        // of loadApp.
        loadApp();
    }
    /**
     * Request code 9001 is the uninstall flow. A toast reports the result code, then the page
     * reloads so install-dependent labels, stars and buttons reflect the new state.
     */
    @Override public final void onActivityResult(int req, int res, Intent data) { super.onActivityResult(req, res, data); if (req == 9001) { Toast.makeText(this, res == RESULT_OK ? "已卸载" : "未卸载", Toast.LENGTH_SHORT).show(); loadApp(); } }

    /**
     * Holds the APK file path that onResume should install. It is cleared before each attempt and
     * only set again when install permission is still missing.
     */
    public String pendingApkPath;

    @Override public final void onResume() {
        super.onResume();
        if (pendingApkPath != null) {
            // The field is taken and cleared first, so a failed or completed attempt is not
            // retried on every later resume.
            String apkPath = pendingApkPath;
            pendingApkPath = null;
            // Android 8+: check install permission first
            if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                // The denied-permission path puts the path back. Returning from the settings
                // screen then triggers another install attempt in the next onResume.
                pendingApkPath = apkPath; // keep for next resume
                AlertDialogBuilder b = new AlertDialogBuilder(this);
                b.setTitle("需要安装权限");
                b.setMessage("安装应用需要允许「云烟市场」安装未知应用。拒绝后将仅保存文件，不会自动安装。");
                b.setPositiveButton("去设置", new AppDetailDialogListener(this, 0));
                // The negative button gets the APK path, so that listener can act on the saved
                // file without another resume.
                b.setNegativeButton("拒绝", new UninstallConfirmListener(this, apkPath, 0));
                b.show();
            } else {
                try {
                    // The authority must match the FileProvider declared for this package as
                    // packageName plus ".fileprovider", or getUriForFile throws and the catch
                    // shows the message.
                    Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(apkPath));
                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(contentUri);
                    // The installer needs read access to the content URI. Without this flag it
                    // cannot open the file.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(installIntent);
                } catch (Exception e) { Toast.makeText(this, "无法启动安装: " + e.getMessage(), Toast.LENGTH_LONG).show(); }
            }
        }
        // appInfo is non-null only after a first bind, so this reloads on each return to the
        // screen but not on the first resume, which would duplicate the request from onCreate.
        if (appInfo != null) loadApp();
    }

    /**
     * Updates are blocked by the preference toggle, or for developer apps
     * that do not allow others to update.
     */
    public final boolean isUpdateBlocked() {
        // Preference toggle
        boolean prefBlock = !getSharedPreferences("defaults", MODE_PRIVATE)
                .getBoolean("assist_update", true);

        // cached = isDeveloperApp, success = allowOthersUpdate
        boolean devBlock = appInfo != null && appInfo.cached && !appInfo.success;

        // Example: if "assist_update" is true and the app is a developer app that does not allow
        // others to update, only devBlock is true and the result is true. Before the first bind
        // devBlock is always false.
        return prefBlock || devBlock;
    }

    public final void loadApp() {
        try {
            // The focused view id is saved before the request so FocusRunnable can return focus to
            // it after bindAppDetail rebuilds the views. -1 means nothing to restore.
            View focused = getCurrentFocus();
            focused_view_id = focused != null && focused.getId() != View.NO_ID
                ? focused.getId() : -1;
        } catch (Exception e) { focused_view_id = -1; }
        if (manage) {
            String appSlug = slug;
            AppDetailResultCallback manageCallback = new AppDetailResultCallback(this, 0);
            OkHttpClient client = ApiClient.httpClient;
            // The manage path builds its request by hand from ApiClient.base and sends it with
            // callback mode 0. The normal path uses ApiClient.getApp with mode 1.
            ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/apps/" + appSlug + "/manage")
                    .get().build(), manageCallback);
        } else {
            ApiClient.getApp(this.slug, new AppDetailResultCallback(this, 1));
        }
    }

    /**
     * Parses one app response body and redraws the whole page from it. Each call replaces appInfo
     * and clears the views an earlier call added, so it can run again on every reload.
     */
    public final void bindAppDetail(String body, boolean authorized) {
        // An unauthorized response leaves appInfo and the screen unchanged and only shows a toast.
        if (!authorized) {
            Toast.makeText(this, "应用不存在或无权查看", Toast.LENGTH_SHORT).show();
            return;
        }
        int fv = focused_view_id;
        // A fresh result object is built on each call. A parse failure partway through still
        // yields an object holding the fields read before the failure.
        ApiResult app = new ApiResult();

        try {
            JSONObject data = new JSONObject(body);
            app.payload = data;

            // AppInfo.parseObject reads the common fields. The remaining fields below are read
            // straight from the same JSON object.
            AppInfo resolved = AppInfo.parseObject(data);
            app.id = resolved.id;
            app.name = resolved.name;
            app.slug = resolved.slug;
            app.description = resolved.description;
            app.icon = resolved.icon;
            app.category = resolved.category;
            app.platforms = resolved.platforms;
            app.downloads = resolved.downloads;
            app.packageName = resolved.packageName;
            // message = app owner's ID, success = allowOthersUpdate
            // cached = isDeveloperApp status
            // tags = app tags
            // token = app owner name
            // cookie = app owner ID
            app.downloadEnabled = data.optBoolean("downloadEnabled", true);
            app.tags = data.optString("tags", "");
            app.message = data.optString("userId", "");
            app.success = data.optBoolean("allowOthersUpdate", false);
            app.cached = data.optBoolean("isDeveloperApp", false);
            JSONObject _userObj = data.optJSONObject("user");
            if (_userObj != null) {
                app.cookie = _userObj.optString("id");
                app.token = _userObj.optString("name");
            }
            // owner info for display
            JSONObject userInfo = _userObj;
            if (userInfo != null) {
                app.cookie = userInfo.optString("id");        // owner ID
                app.token = userInfo.optString("name");       // owner name for display
            }

            // getJSONArray throws when "versions" is missing or not an array. The empty catch
            // below then keeps what was parsed so far, and the version list stays empty.
            JSONArray versions = data.getJSONArray("versions");
            for (int i = 0; i < versions.length(); ++i) {
                JSONObject versionItem = versions.getJSONObject(i);
                AppVersion version = new AppVersion();
                version.id = versionItem.optString("id");
                JSONObject pub = versionItem.optJSONObject("publisher");
                if (pub != null) {
                    version.publisherId = pub.optString("id");
                    version.publisherName = pub.optString("name");
                }
                version.version = versionItem.optString("version");
                version.changelog = versionItem.optString("changelog");
                version.platform = versionItem.optString("platform");
                version.buildNumber = versionItem.optString("buildNumber", "");
                version.filePath = versionItem.optString("filePath");
                // A JSON null linkTitle becomes "" instead of the text optString would give for a
                // null value.
                version.linkTitle = versionItem.isNull("linkTitle") ? "" : versionItem.optString("linkTitle", "");
                version.fileSize = versionItem.optLong("fileSize");
                version.downloadCount = versionItem.optInt("downloadCount");
                version.enabled = versionItem.optBoolean("enabled");
                // A JSON null or empty packageName is stored as null, so later checks only need a
                // null test plus isEmpty.
                version.packageName = versionItem.isNull("packageName") ? null : versionItem.optString("packageName", null);
                if (version.packageName != null && (version.packageName.equals("") || version.packageName.isEmpty())) version.packageName = null;
                // When the app itself has no package name, the first version that has one supplies
                // it. Example: versions with packageName null, then "a.b", then "c.d" give the app
                // "a.b".
                if ((app.packageName == null || app.packageName.isEmpty())
                    && version.packageName != null && !version.packageName.isEmpty()) {
                    app.packageName = version.packageName;
                }


                app.items.add(version);
            }
        } catch (Exception e) {
        }

        ApiResult appInfo = app;
        // The new object is published before the views are filled, so listeners created below and
        // isUpdateBlocked see the current data.
        this.appInfo = appInfo;

        // Restore focus after render
        this.getWindow().getDecorView().post(new FocusRunnable(fv, 1, this));
        String tagsStr = appInfo.tags;
        // The warning suffix depends on a substring match, so any tags string containing
        // "violation" marks the title.
        this.setTitle(appInfo.name + (tagsStr != null && tagsStr.contains("violation") ? " ⚠可疑" : ""));

        TextView descView = findViewById(R.id.tv_desc);
        String desc = appInfo.description != null ? appInfo.description.trim() : "";
        // Long descriptions are cut to 100 characters plus a tap hint. A 150-character text shows
        // its first 100 characters. The click listener gets the full appInfo for the complete
        // text.
        if (desc.length() > 100) {
            descView.setText(desc.substring(0, 100) + "…点击逐行阅读");
        } else {
            descView.setText(desc);
        }
        descView.setOnClickListener(new AppDetailClickListener(this, appInfo, 0));
        descView.setContentDescription(null);

        TextView statsView = findViewById(R.id.tv_stats);
        statsView.setText("分类: ");
        // The new-version button is checked again now that appInfo holds the developer-app flags,
        // which can hide a button that onCreate showed.
        this.findViewById(R.id.btn_new_version).setVisibility(this.isUpdateBlocked() ? View.GONE : View.VISIBLE);
        statsView.append(appInfo.category + "  下载量: " + appInfo.downloads);
        statsView.setOnClickListener(new AppDetailClickListener(this, appInfo, 1));

        // Ratings (mode 8) and recommend state (mode 7) are requested after every bind, so each
        // reload refreshes them too.
        ApiClient.getAppRating(this.slug, new AppDetailResultCallback(this, 8));

        // Load recommend state
        String appSlug = this.slug;
        AppDetailResultCallback recommendCallback = new AppDetailResultCallback(this, 7);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/recommend?slug=" + appSlug).build(), recommendCallback);

        Button ownerButton = (Button)findViewById(R.id.btn_owner);
        // The owner button is hidden in guest mode or when the response had no owner name.
        // Otherwise it shows the name, and followUser is called with the owner id and the button
        // for callback mode 2.
        if (ApiClient.guestMode) {
            ownerButton.setVisibility(View.GONE);
        } else if (appInfo.token != null && !appInfo.token.isEmpty()) {
            ownerButton.setText(appInfo.token);
            ownerButton.setVisibility(View.VISIBLE);
            ownerButton.setOnClickListener(new AppDetailClickListener(this, appInfo, 2));
            ApiClient.followUser(appInfo.cookie, new ActivityCallback(this, ownerButton, appInfo, 2));
        } else {
            ownerButton.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_write_review).setOnClickListener(new AppDetailClickListener2(this, 4));
        JSONObject data = appInfo.payload;
        // The feedback button is shown only to non-guest users viewing an app the response marks
        // as a developer app.
        boolean isDevApp = data != null && data.optBoolean("isDeveloperApp", false);
        findViewById(R.id.btn_feedback).setVisibility(!ApiClient.guestMode && isDevApp ? View.VISIBLE : View.GONE);

        String name1 = data != null ? data.optString("developerName", "") : "";
        String groupId = data != null ? data.optString("officialGroup", "") : "";
        // LinkedHashSet drops duplicate names and keeps first-seen order. Example: developerName
        // "A" and developers A and B give "A&B".
        LinkedHashSet<String> developerNames = new LinkedHashSet<String>();
        if (name1 != null && !name1.isEmpty()) developerNames.add(name1);
        if (data != null) {
            JSONArray devs = data.optJSONArray("developers");
            if (devs != null) {
                for (int i = 0; i < devs.length(); i++) {
                    JSONObject devItem = devs.optJSONObject(i);
                    // Entries that are not objects, or have no user or name, are skipped instead
                    // of adding blank names.
                    JSONObject devUser = devItem == null ? null : devItem.optJSONObject("user");
                    String devName = devUser == null ? "" : devUser.optString("name", "");
                    if (!devName.isEmpty()) developerNames.add(devName);
                }
            }
        }
        // A reload binds again, so the lines and badges an earlier bind added beside the buttons go
        // first.
        ViewGroup extrasParent = (ViewGroup) findViewById(R.id.btn_feedback).getParent();
        // Children are walked from the end so removeViewAt does not shift indexes not yet checked.
        // Only Button children survive.
        for (int i = extrasParent.getChildCount() - 1; i >= 0; i--) if (!(extrasParent.getChildAt(i) instanceof Button)) extrasParent.removeViewAt(i);
        if (!developerNames.isEmpty()) {
            StringBuilder joined = new StringBuilder();
            for (String n3 : developerNames) {
                if (joined.length() > 0) {
                    joined.append("&");
                }
                joined.append(n3);
            }
            // A single developer gets a label with no full-width colon, several get one with it.
            // The names are joined with "&" and no spaces.
            String label = (developerNames.size() == 1 ? "开发者" : "开发者：") + joined;
            try {
                TextView labelView = new TextView(this);
                labelView.setText(label);
                labelView.setTextSize(12);
                labelView.setTextColor(0xFF1E88E5);
                labelView.setPadding(24, 4, 24, 4);
                ViewGroup parent = (ViewGroup)this.findViewById(R.id.btn_feedback).getParent();
                // The developer label goes at index 0, above the buttons. The badges added later
                // also go to index 0 and push it down.
                parent.addView((View)labelView, 0);
            } catch (Exception ignored) {
            }
            // The group and website rows are appended below the buttons, and only when at least
            // one developer name exists, because they sit inside this branch.
            if (groupId != null && !groupId.isEmpty()) {
                try {
                    TextView groupView = new TextView(this);
                    groupView.setText("官方交流群: " + groupId);
                    groupView.setTextSize(13);
                    groupView.setPadding(24, 8, 24, 8);
                    ViewGroup parent = (ViewGroup)this.findViewById(R.id.btn_feedback).getParent();
                    parent.addView((View)groupView);
                } catch (Exception ignored) {
                }
            }
            final String website = data != null ? data.optString("officialWebsite", "") : "";
            if (website != null && !website.isEmpty()) {
                try {
                    TextView webView = new TextView(this);
                    webView.setText("官方网站: " + website);
                    webView.setTextSize(13);
                    webView.setTextColor(0xFF1E88E5);
                    webView.setPadding(24, 8, 24, 8);
                    // ClickDispatcher mode 1 receives the website string to act on when the row is
                    // tapped.
                    webView.setOnClickListener(new ClickDispatcher(this, 1, website));
                    ViewGroup parent = (ViewGroup)this.findViewById(R.id.btn_feedback).getParent();
                    parent.addView((View)webView);
                } catch (Exception ignored) {
                }
            }
        }
        final String tags = data != null ? data.optString("tags", "") : "";
        // Tags are matched as substrings of one string, so any tag text containing "official" or
        // "yht" counts.
        if (tags.contains("official") || tags.contains("yht")) {
            try {
                ViewGroup feedbackParent = (ViewGroup)this.findViewById(R.id.btn_feedback).getParent();
                if (tags.contains("official")) {
                    TextView badge = new TextView(this);
                    badge.setText("官方");
                    badge.setTextSize(12);
                    badge.setTextColor(0xFFE53935);
                    badge.setPadding(24, 4, 24, 4);
                    feedbackParent.addView((View)badge, 0);
                }
                // This badge is inserted at index 0 after the other one, so when both apply it
                // ends up topmost, above the other badge and the developer label.
                if (tags.contains("yht")) {
                    TextView badge = new TextView(this);
                    badge.setText("已接入一号通");
                    badge.setTextSize(12);
                    badge.setTextColor(0xFF43A047);
                    badge.setPadding(24, 4, 24, 4);
                    feedbackParent.addView((View)badge, 0);
                }
            } catch (Exception ignored) {
            }
        }
        findViewById(R.id.btn_feedback).setOnClickListener(new AppDetailClickListener(this, appInfo, 3));
        // owner_box is hidden on every bind, and nothing shown here makes it visible again.
        this.findViewById(R.id.owner_box).setVisibility(View.GONE);
        // The viewer owns the app when their user id is non-empty and equals the owner id stored
        // in appInfo.message.
        boolean isOwner = ApiClient.getUserId() != null && !ApiClient.getUserId().isEmpty()
            && ApiClient.getUserId().equals(appInfo.message);
        // The submit-update button needs three things: the app allows others to update, the viewer
        // is not the owner, and updates are not blocked. It is only shown when the viewer is also
        // logged in.
        boolean isDev = appInfo.success && !isOwner && !isUpdateBlocked();
        Button submitBtn = findViewById(R.id.btn_submit_update);
        if (isDev && ApiClient.isLoggedIn()) {
            submitBtn.setVisibility(View.VISIBLE);
            submitBtn.setOnClickListener(new AppDetailClickListener2(this, 5));
        } else {
            submitBtn.setVisibility(View.GONE);
        }

        // Old version rows and the toggle are cleared before redrawing, so reloads don't stack
        // duplicates.
        this.versionList.removeAllViews();
        List<AppVersion> allVersions = appInfo.items;
        // With "only_new" set, the toggle is never added and only the newest version can be seen.
        boolean onlyNew = getSharedPreferences("defaults", MODE_PRIVATE).getBoolean("only_new", false);

        // Show the latest version (index 0) by default
        addVersionViews(appInfo, allVersions.subList(0, Math.min(1, allVersions.size())));

        // Toggle for older / beta versions
        if (allVersions.size() > 1 && !onlyNew) {
            TextView moreBtn = new TextView(this);
            moreBtn.setPadding(24, 12, 24, 12);
            moreBtn.setTextColor(0xFF1E88E5);
            // Reset on each bind so the new toggle starts collapsed, matching its label.
            versionsExpanded = false;
            moreBtn.setText("查看全部 " + allVersions.size() + " 个版本（含历史版/Beta） ▼");
            // The toggle listener gets the full list and the ownership flag so it can add or
            // remove the other rows itself.
            moreBtn.setOnClickListener(new VersionToggleListener2(this, moreBtn, appInfo, allVersions, isOwner));
            versionList.addView(moreBtn);
        }
    }

    /**
     * Whether the older versions are currently shown. bindAppDetail resets it to false each time
     * it adds the toggle.
     */
    public boolean versionsExpanded = false;

    public boolean reviewsExpanded = false;
    public int reviewPage = 0;
    public boolean recommended = false;
    /**
     * Caps how many reviews bindRatings draws and sets the start point of the remaining count on
     * the "more" row.
     */
    public int maxReviews = 5;

    /**
     * Draws the rating summary, the viewer's stars and up to maxReviews reviews. Install state
     * controls whether stars and the review button appear.
     */
    public final void bindRatings(double avgRating, int count, int myRating, boolean isOwner, JSONArray reviews) {
        // Check whether the app is installed
        boolean compatible = true;
        // ApiResult is assigned to an AppInfo variable here, so only the AppInfo fields such as
        // packageName are read.
        AppInfo appInfo = this.appInfo;
        // getPackageInfo throws when the package is not installed, which marks the app as not
        // installed. With no known package name, the app counts as installed.
        if (appInfo != null && appInfo.packageName != null && !appInfo.packageName.isEmpty()) {
            try {
                this.getPackageManager().getPackageInfo(appInfo.packageName, 0);
            } catch (Exception e) {
                compatible = false;
            }
        }
        // Score display
        ((TextView)this.findViewById(R.id.tv_rating_avg)).setText((CharSequence)("评分: " + (count > 0 ? Double.valueOf(avgRating) : "-")));
        ((TextView)this.findViewById(R.id.tv_rating_count)).setText((CharSequence)("(" + count + "人)"));
        // Stars
        int vis = compatible ? View.VISIBLE : View.GONE;
        for (int i = 1; i <= 5; ++i) {
            // Maps loop index 1..5 onto the five star view ids in order.
            int id = i == 1 ? R.id.star_1 : (i == 2 ? R.id.star_2 : (i == 3 ? R.id.star_3 : (i == 4 ? R.id.star_4 : R.id.star_5)));
            TextView t = (TextView)this.findViewById(id);
            t.setVisibility(vis);
            if (isOwner) {
                // Stars are filled up to the viewer's own rating. myRating 3 draws three filled
                // and two empty stars.
                t.setText(i <= myRating ? "★" : "☆");
                t.setOnClickListener(new AppDetailClickListener2(this, 8));
            }
        }
        // Show/hide review button
        boolean canReview = compatible && ApiClient.getUserId() != null && !ApiClient.getUserId().isEmpty();
        this.findViewById(R.id.btn_write_review).setVisibility(canReview ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.tv_rating_hint).setVisibility(canReview ? View.VISIBLE : View.GONE);
        // Render reviews, up to maxReviews
        final LinearLayout reviewContainer = (LinearLayout)this.findViewById(R.id.review_list);
        reviewContainer.removeAllViews();
        // A null review array still clears the old reviews first, so stale entries don't remain.
        if (reviews == null) return;

        int limit = Math.min(this.maxReviews, reviews.length());
        String viewerId = ApiClient.getUserId();
        for (int i = 0; i < limit; ++i) {
            try {
                JSONObject review = reviews.getJSONObject(i);
                View reviewView = this.getLayoutInflater().inflate(R.layout.item_review, (ViewGroup)reviewContainer, false);
                String starLine = "";
                // One star per point of "score". getInt throws when score is missing, and the
                // catch then skips that single review.
                for (int j = 0; j < review.getInt("score"); ++j)
                    starLine += "★";
                ((TextView)reviewView.findViewById(R.id.tv_review_head))
                    .setText((CharSequence)(review.optString("user", review.optString("userName", "用户")) + "  " + starLine));
                ((TextView)reviewView.findViewById(R.id.tv_review_body)).setText((CharSequence)review.optString("comment", ""));
                // Delete button for own review
                if (viewerId != null && !viewerId.isEmpty()
                    && viewerId.equals(review.optString("userId"))) {
                    TextView del = new TextView(this);
                    del.setText("  删除");
                    del.setTextColor(0xFFCC3333);
                    del.setTextSize(12);
                    del.setOnClickListener(new AppDetailClickListener2(this, 9));
                    ViewGroup headBar = (ViewGroup)reviewView.findViewById(R.id.tv_review_head).getParent();
                    headBar.addView((View)del);
                }
                reviewContainer.addView(reviewView);
            } catch (Exception ignored) {}
        }
        // "Show more" button
        int total = reviews.length();
        // Example: 8 reviews with maxReviews 5 draws five and a row reporting 3 remaining.
        if (total > this.maxReviews) {
            TextView more = new TextView(this);
            more.setText("查看更多评论（剩余 " + (total - this.maxReviews) + " 条）▼");
            more.setPadding(24, 16, 24, 16);
            more.setTextColor(0xFF1E88E5);
            more.setOnClickListener(new AppDetailClickListener2(this, 10));
            reviewContainer.addView((View)more);
        }
    }

    /**
     * Appends one row per version to versionList, in list order. The caller clears the list first
     * when a fresh render is needed.
     */
    public final void addVersionViews(ApiResult app, List<AppVersion> versions) {
        for (int idx = 0; idx < versions.size(); ++idx) {
            AppVersion v = versions.get(idx);
            // Only the first entry of the given list counts as latest and gets the recommend
            // button.
            boolean isLatest = idx == 0;
            View vItem = getLayoutInflater().inflate(R.layout.item_version, (ViewGroup)versionList, false);
            TextView line = (TextView)vItem.findViewById(R.id.tv_version_line);
            String text = "v" + v.version + " / " + v.platform + " / build "
                + ((v.buildNumber != null && !v.buildNumber.isEmpty()) ? v.buildNumber : "-")
                + " / " + (v.fileSize / 1024L / 1024L) + "MB / " + v.downloadCount + "次";
            if (v.publisherName != null && !v.publisherName.isEmpty()) {
                String prefix = TextUtils2.concat(text, " / ");
                String byWho = "发布者:" + v.publisherName;
                line.setText(prefix + byWho);
                SpannableString spanText = new SpannableString(line.getText());
                ProfileLinkSpan publisherSpan = new ProfileLinkSpan(this, v);
                // Span offsets come from the same prefix and byWho strings that were set as text.
                // Example: a 40-character prefix and a 7-character byWho link characters 40 to 47.
                int publisherStart = prefix.length();
                int publisherEnd = byWho.length() + prefix.length();
                // Text inserted at either edge stays outside the link.
                spanText.setSpan(publisherSpan, publisherStart, publisherEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                line.setText((CharSequence)spanText);
                // Highlight color 0 is fully transparent, so tapping the link leaves no highlight.
                // LinkMovementMethod is what sends taps to the span.
                line.setHighlightColor(0);
                line.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                line.setText(text);
            }
            // Changelog preview, truncated to 50 characters
            TextView changelogView = (TextView)vItem.findViewById(R.id.tv_changelog);
            String changelog = v.changelog != null ? v.changelog.trim() : "";
            if (!changelog.isEmpty()) {
                changelogView.setVisibility(View.VISIBLE);
                // Changelogs over 50 characters show a 50-character preview with a tap hint. The
                // listener gets the full trimmed text.
                if (changelog.length() > 50) {
                    String preview = "更新日志摘要：" + changelog.substring(0, 50) + "… 点击查看全文";
                    changelogView.setText(preview);
                } else {
                    changelogView.setText("更新日志：" + changelog);
                }
                changelogView.setContentDescription(null);
                changelogView.setOnClickListener(new ActionClickListener(this, v, changelog, 1));
            }
            // Determine install state for this specific version
            android.view.View.OnClickListener downloadClick = new ActionClickListener(this, v, app, 2);
            int installState = 0; // 0=not installed, 1=installed (same or newer build), 2=update available
            // A version with no package name always stays at state 0.
            if (v.packageName != null && !v.packageName.isEmpty()) {
                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(v.packageName, 0);
                    long local = pi.getLongVersionCode();
                    long dev = -1;
                    try { dev = Long.parseLong(v.buildNumber != null ? v.buildNumber.trim() : ""); } catch (Exception ignored) {}
                    if (dev >= 0) {
                        // Example: installed versionCode 120 against build "118" gives state 1,
                        // open, and against "125" gives state 2, update. A non-numeric or empty
                        // build leaves dev at -1 and state 0.
                        installState = local >= dev ? 1 : 2; // 1=latest, 2=update available
                    } else {
                        installState = 0; // treat as not installed
                    }
                } catch (Exception e) { installState = 0; }
            }
            String actionLabel;
            if (installState == 1) {
                actionLabel = "打开";
                // Only the open state swaps the handler, to ClickDispatcher mode 2 with this
                // version.
                downloadClick = new ClickDispatcher(this, 2, v);
            } else if (installState == 2) {
                actionLabel = "更新";
            } else {
                actionLabel = "下载";
            }
            Button btn = (Button)vItem.findViewById(R.id.btn_download);
            btn.setText(actionLabel);
            btn.setOnClickListener(downloadClick);
            // When downloads are off, the action button is hidden and a notice is inserted at the
            // top of the row. The item layout's root must be a ViewGroup for the cast.
            if (this.appInfo != null && this.appInfo.downloadEnabled == false) {
                btn.setVisibility(View.GONE);
                TextView blocked = new TextView(this);
                JSONObject data = this.appInfo.payload;
                String offBy = data != null ? data.optString("downloadOffBy", "") : "";
                String msg;
                // The notice names, in order of preference, who turned downloads off, then the
                // owner's name, then no one.
                if (offBy != null && !offBy.isEmpty()) {
                    msg = TextUtils2.concat("该应用已被", offBy, "禁止下载。");
                } else {
                    String ownerName = "";
                    try {
                        JSONObject u = this.appInfo.payload.optJSONObject("user");
                        ownerName = u != null ? u.optString("name", "") : "";
                    } catch (Exception ignored) {}
                    msg = ownerName.isEmpty() ? "该应用已被禁止下载。":
                        TextUtils2.concat("该应用已被上传者", ownerName, "禁止下载。");
                }
                blocked.setText(msg);
                blocked.setTextColor(0xFFE53935);
                blocked.setTextSize(13);
                blocked.setPadding(0, 8, 0, 0);
                ((ViewGroup)vItem).addView((View)blocked, 0);
            }
            Button recommendBtn = (Button)vItem.findViewById(R.id.btn_recommend);
            recommendBtn.setVisibility(isLatest ? View.VISIBLE : View.GONE);
            if (isLatest) {
                // The latest row's button is kept so updateRecommendButton can relabel it later.
                // It is drawn right away from the current recommended flag.
                this.recommendButton = recommendBtn;
                this.updateRecommendButton(this.recommended);
            }
            Button shareBtn = (Button)vItem.findViewById(R.id.btn_share);
            // Mode 0 is the same as MODE_PRIVATE, so this reads the same "defaults" preferences
            // file as the other settings.
            boolean shareDisabled = this.getSharedPreferences("defaults", 0).getBoolean("disable_clip_share", false);
            // Sharing is hidden by the "disable_clip_share" preference or when downloads are off.
            // Only otherwise does it get a listener.
            if (shareDisabled) {
                shareBtn.setVisibility(View.GONE);
            } else if (this.appInfo != null && this.appInfo.downloadEnabled == false) {
                shareBtn.setVisibility(View.GONE);
            } else {
                shareBtn.setOnClickListener(new AppDetailClickListener2(this, 6));
            }
            this.versionList.addView(vItem);
        }
    }

    public Button recommendButton;
    /**
     * -1 means no view to refocus. loadApp writes it and bindAppDetail hands it to FocusRunnable.
     */
    public int focused_view_id = -1; // save focused view for restore after re-render

    /**
     * Returns the "error" field of a JSON body. If the field is missing or the body is not a JSON
     * object, fallback is returned.
     */
    public final String optErrorMessage(String body, String fallback) {
        try {
            JSONObject js = new JSONObject(body);
            return js.optString("error", fallback);
        } catch (Exception ignored) {}
        return fallback;
    }

    public final void updateRecommendButton(boolean recommended) {
        // Does nothing until a latest-version row has been drawn and has set recommendButton.
        if (this.recommendButton == null) return;
        // One of two labels is chosen from the flag, and the same text is set as the content
        // description.
        String label = recommended ? "\u53d6\u6d88\u63a8\u8350" : "\u63a8\u8350";
        this.recommendButton.setText(label);
        this.recommendButton.setContentDescription(recommended ? "\u53d6\u6d88\u63a8\u8350" : "\u63a8\u8350");
        // The listener is reattached on every update, so the same mode-7 handler stays bound after
        // each relabel.
        this.recommendButton.setOnClickListener(new AppDetailClickListener2(this, 7));
    }

    /**
     * appInfo must be non-null, so this is only valid after a bind. The current name, description,
     * category, platforms and download flag are sent back with the comment and score.
     */
    public final void submitRating(int score, String comment) {
        ApiResult appInfo = this.appInfo;
        // The result arrives through callback mode 4.
        ApiClient.updateApp(appInfo.id, appInfo.name, appInfo.description, appInfo.category, appInfo.platforms, true, appInfo.downloadEnabled, comment, score, new AppDetailResultCallback(this, 4));
    }

    /**
     * Show a confirmation dialog before deleting the app.
     */
    public final void confirmDeleteApp() {
        // Nothing happens before the app is loaded, because the message needs its name.
        if (this.appInfo == null) return;
        AlertDialogBuilder b = new AlertDialogBuilder(this);
        b.setTitle("\u5220\u9664\u5e94\u7528");
        b.setMessage("\u786e\u5b9a\u5220\u9664\u5e94\u7528\u300c" + this.appInfo.name + "\u300d\u53ca\u5176\u5168\u90e8\u7248\u672c\uff1f\u6b64\u64cd\u4f5c\u4e0d\u53ef\u6062\u590d\u3002");
        // Confirming runs AppDetailDialogListener mode 1. The cancel button has no listener.
        b.setPositiveButton("\u5220\u9664", new AppDetailDialogListener(this, 1));
        b.setNegativeButton("\u53d6\u6d88", null);
        b.show();
    }

}
