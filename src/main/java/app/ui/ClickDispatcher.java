/*
 * One OnClickListener type serves many screens: each instance stores a target (an activity,
 * adapter, fragment or plain array), an int kind and a payload, and onClick casts both to the
 * types that kind expects before running that action. The casts are unchecked, so pairing a kind
 * with the wrong target or payload types throws ClassCastException only when the view is clicked.
 * Some kinds open intents or dialogs, or write preferences, right away. Others start network
 * requests through ApiClient and leave the response to a ResultHandler or callback object, so
 * their effect arrives later on another path.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.AlertDialogBuilder;
import app.handler.ResultHandler;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.BrowserActivity;
import com.bralelix.client.CacheSettingsActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.CategoryAppsActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.DonationListActivity;
import com.bralelix.client.DownloadDirActivity;
import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.EditProfileActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.SearchActivity;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/** Shared click listener; {@code kind} selects which action runs on click. */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Object the action works on; its required runtime type depends on kind (for example an
     * activity, a MultiListAdapter whose owner is used, or an int array).
     */
    public final Object target;
    /**
     * Per-click data whose type also depends on kind, such as a URL string, a JSONObject row, a
     * view or a task array.
     */
    public final Object payload;
    /**
     * Chooses the branch in onClick; 0 to 22 are matched by value and any other number falls to
     * the default, which opens app details from SearchActivity.
     */
    public final int kind;

    /**
     * Parameter order is (target, kind, payload), which differs from the field order, so callers
     * must pass kind second.
     */
    public ClickDispatcher(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                UploadAdapter adapter = (UploadAdapter) target;
                AppInfo app = (AppInfo) payload;
                ((StringCallback) adapter.activity).onResult(app.slug);
                break;
            }
            case 1: {
                AppDetailActivity activity = (AppDetailActivity) target;
                String url = (String) payload;
                try {
                    // If no installed app handles the URL, startActivity throws, and the catch
                    // turns that into a toast instead of a crash.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                AppDetailActivity activity = (AppDetailActivity) target;
                AppVersion version = (AppVersion) payload;
                // A null or empty package name makes the click do nothing;
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, which gives the toast.
                if (version.packageName != null && !version.packageName.isEmpty()) {
                    android.content.Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(version.packageName);
                    if (launchIntent != null) {
                        activity.startActivity(launchIntent);
                    } else {
                        Toast.makeText(activity, "无法打开该应用", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 3: {
                BrowserActivity activity = (BrowserActivity) target;
                String url = (String) payload;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "无法打开浏览器", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                CacheSettingsActivity activity = (CacheSettingsActivity) target;
                TextView cacheSizeText = (TextView) payload;
                // deleted is a byte total that clearDir reports for each directory.
                long deleted = 0;
                java.io.File downloadDir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir can return null when external storage is unavailable, so
                // each directory is cleared only if present.
                if (downloadDir != null) deleted += com.google.android.material.timepicker.AppHelpers.clearDir(downloadDir);
                java.io.File cacheDir = activity.getCacheDir();
                if (cacheDir != null) deleted += com.google.android.material.timepicker.AppHelpers.clearDir(cacheDir);
                // The size label is refreshed before the toast reports the byte total.
                activity.showCacheSize(cacheSizeText);
                // Bytes are shown as MiB with one decimal: 5242880 bytes gives "5.0MB" (the
                // separator follows the default locale).
                Toast.makeText(activity, "已清除 " + String.format("%.1fMB", deleted / 1048576.0), Toast.LENGTH_SHORT).show();
                break;
            }
            case 5: {
                MultiListAdapter adapter = (MultiListAdapter) target;
                JSONObject item = (JSONObject) payload;
                CatAppsAdminActivity activity = (CatAppsAdminActivity) adapter.owner;
                // optString yields an empty slug when the row has no slug field.
                activity.startActivity(AppDetailActivity.createIntent(activity, item.optString("slug")));
                break;
            }
            case 6: {
                MultiListAdapter adapter = (MultiListAdapter) target;
                JSONObject item = (JSONObject) payload;
                CategoryAdminActivity activity = (CategoryAdminActivity) adapter.owner;
                CategoryAdminActivity.openCategoryApps(activity, item.optString("id"), item.optString("name"), false);
                break;
            }
            case 7: {
                MultiListAdapter adapter = (MultiListAdapter) target;
                String key = (String) payload;
                CategoryFragment fragment = (CategoryFragment) adapter.owner;
                // requireContext throws if the fragment is no longer attached when the click
                // arrives.
                Intent intent = new Intent(fragment.requireContext(), CategoryAppsActivity.class);
                intent.putExtra("category", key);
                fragment.startActivity(intent);
                break;
            }
            case 8: {
                ChangelogActivity activity = (ChangelogActivity) target;
                Button self = (Button) payload;
                // The loaded flag makes the logs request go out at most once per activity
                // instance, and hiding the button stops a second tap.
                if (!activity.loaded) {
                    activity.loaded = true;
                    self.setVisibility(android.view.View.GONE);
                    ResultHandler handler = new ResultHandler(2, activity);
                    ApiClient.enqueueRequest(new Request.Builder()
                            .url(ApiClient.base + "/api/apps/" + activity.slug + "/logs")
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                            .build(), handler);
                }
                break;
            }
            case 9: {
                ChangelogActivity activity = (ChangelogActivity) target;
                // The log is kept on the activity before it is displayed, so the activity holds
                // the shown text.
                activity.log = (String) payload;
                activity.showChangelog(activity.log);
                try {
                    ViewGroup container = (ViewGroup) ((ViewGroup) activity.contentLayout.getParent()).getParent();
                } catch (Exception ignored) {}
                break;
            }
            case 10: {
                DonationListActivity activity = (DonationListActivity) target;
                AmountItem item = (AmountItem) payload;
                ResultHandler handler = new ResultHandler(3, activity);
                // Sends a DELETE with no body for this item's id; ResultHandler kind 3 handles the
                // reply.
                ApiClient.sendApiRequest("/api/admin/donations/" + item.itemId, "DELETE", null, handler);
                break;
            }
            case 11: {
                DownloadDirActivity activity = (DownloadDirActivity) target;
                EditText dirInput = (EditText) payload;
                String input = dirInput.getText().toString().trim();
                if (input.isEmpty()) {
                    Toast.makeText(activity, "请输入路径", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Strips a leading "/sdcard" or "/sdcard/", so "/sdcard/Download/apps" and
                // "Download/apps" both become "Download/apps"; a bare "/sdcard" becomes empty and
                // is rejected below.
                String sub = input.replaceFirst("^/sdcard/?", "");
                // Any ".." anywhere in the path is refused, even inside a name such as "a..b".
                if (sub.isEmpty() || sub.contains("..")) {
                    Toast.makeText(activity, "路径不合法", Toast.LENGTH_SHORT).show();
                    break;
                }
                java.io.File target2 = new java.io.File("/sdcard/" + sub);
                // mkdirs is tried only when the directory does not exist, and a failure ends the
                // action before anything is saved.
                if (!target2.exists() && !target2.mkdirs()) {
                    Toast.makeText(activity, "无法创建目录", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!target2.canWrite()) {
                    Toast.makeText(activity, "目录不可写", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the part below /sdcard is stored under download_dir; apply writes it
                // asynchronously.
                activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("download_dir", sub).apply();
                activity.currentDirView.setText("当前目录：/sdcard/" + sub);
                Toast.makeText(activity, "已保存，之后下载的文件将存到这里", Toast.LENGTH_LONG).show();
                break;
            }
            case 12: {
                DownloadManagerActivity activity = (DownloadManagerActivity) target;
                StringPair2 pair = (StringPair2) payload;
                String apkPath = pair.first;
                // Without an APK path the click does nothing.
                if (apkPath == null) {
                    break;
                }
                // On Android 8.0 and later, a missing install-unknown-apps permission shows a
                // dialog (DownloadDialogListener kind 2 handles its button) and the install is not
                // started; the user has to tap again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                    new AlertDialog.Builder(activity).setTitle("需要安装权限").setMessage("安装应用需要允许「蓝鲸商店」安装未知应用。").setPositiveButton("去设置", new DownloadDialogListener(activity, 2)).setNegativeButton("取消", null).show();
                    break;
                }
                try {
                    // The authority must match a FileProvider declared as package name plus
                    // ".fileprovider"; getUriForFile throws for files outside its configured
                    // paths, which the catch reports.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new java.io.File(apkPath));
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    // The installer is granted read access to the content URI; without it, it
                    // could not open the APK.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "无法启动安装: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 13: {
                EditProfileActivity activity = (EditProfileActivity) target;
                Button self = (Button) payload;
                String name = util.TextUtils2.textOf(activity.nicknameInput);
                // An empty nickname is refused before the button is disabled or any request is
                // sent.
                if (name.isEmpty()) {
                    Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The button stays disabled while the request runs; the callback receives that
                // button and the name.
                self.setEnabled(false);
                app.network.ActivityCallback callback = new app.network.ActivityCallback(activity, self, name, 3);
                try {
                    JSONObject body = new JSONObject();
                    body.put("name", name);
                    // The builder from newGetRequest is switched to PATCH by patch, carrying
                    // {"name": ...} as a JSON body.
                    Request request = ApiClient.newGetRequest(ApiClient.base + "/api/users/me")
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                            .patch(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                            .build();
                    Call call = ApiClient.httpClient.newCall(request);
                    ResponseCallback2 httpCallback = new ResponseCallback2(callback, 0);
                    call.enqueue(httpCallback);
                } catch (Exception e) {
                    // Any exception while building or enqueuing is reported to the same callback
                    // as code -1 with an empty body and failure, so one path handles both
                    // outcomes.
                    callback.onResponse(-1, "", false);
                }
                break;
            }
            case 14: {
                FeedbackActivity activity = (FeedbackActivity) target;
                String type = (String) payload;
                // boxType is set before loadFeedback runs, so the load sees the newly chosen type.
                activity.boxType = type;
                // Every child of tabBar must be a Button with a non-null tag. The selected tab is
                // disabled and the others stay enabled, so any of them can be chosen next.
                for (int index = 0; index < activity.tabBar.getChildCount(); index++) {
                    Button btn = (Button) activity.tabBar.getChildAt(index);
                    btn.setEnabled(!btn.getTag().equals(type));
                }
                activity.loadFeedback();
                break;
            }
            case 15: {
                MultiListAdapter adapter = (MultiListAdapter) target;
                JSONObject item = (JSONObject) payload;
                FeedbackActivity activity = (FeedbackActivity) adapter.owner;
                EditText replyInput = new EditText(activity);
                replyInput.setHint("输入回复");
                // isNull is checked first because optString returns the text "null" for a JSON
                // null, which would otherwise appear in the reply box.
                replyInput.setText(item.isNull("reply") ? "" : item.optString("reply", ""));
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                // The sender name falls back to a default label when the field is absent.
                dialogBuilder.setTitle("回复「" + item.optString("senderName", "用户") + "」");
                dialogBuilder.setView(replyInput);
                // AppActionClickListener kind 5 gets the input and the row, and submits only when
                // the positive button is pressed.
                dialogBuilder.setPositiveButton("提交", new AppActionClickListener(activity, replyInput, item, 5));
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.show();
                break;
            }
            case 16: {
                // Here target is a one-element counter and payload holds tasks; each click above
                // zero decrements the counter and runs tasks[0], so starting at 2, two clicks run
                // the task and a third does nothing.
                int[] idx = (int[]) target;
                Runnable[] tasks = (Runnable[]) payload;
                if (idx[0] > 0) {
                    idx[0]--;
                    tasks[0].run();
                }
                break;
            }
            case 17: {
                LoginFragment fragment = (LoginFragment) target;
                StringPair pair = (StringPair) payload;
                Activity activity = fragment.requireActivity();
                // Removing the dashes from a random UUID gives a 32-character hex request id.
                String requestId = UUID.randomUUID().toString().replace("-", "");
                // pair.value is the base URL, and each query value is passed through Uri.encode,
                // which also escapes the ':' and '/' in the callback URI.
                String url = pair.value + "?request_id=" + Uri.encode(requestId)
                        + "&app_id=" + Uri.encode("YOUR_SSO_APP_ID")
                        + "&app_name=" + Uri.encode("蓝鲸商店")
                        + "&callback=" + Uri.encode("yunyan://sso/callback");
                // The built URL, the activity and the pair are handed to TripleArgTask kind 8,
                // posted to the UI thread.
                activity.runOnUiThread(new androidx.emoji2.text.TripleArgTask(url, activity, pair, 8));
                break;
            }
            case 18: {
                MessageAdminActivity activity = (MessageAdminActivity) target;
                EditText contentInput = (EditText) payload;
                LinearLayout dialogLayout = new LinearLayout(activity);
                dialogLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
                // Converts 16 dp to pixels for side padding; at density 2.0 that is 32 px, and the
                // cast truncates any fraction.
                int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
                dialogLayout.setPadding(padding, 0, padding, 0);
                EditText nameInput = new EditText(activity);
                nameInput.setHint("链接名称（显示的文字）");
                dialogLayout.addView(nameInput);
                EditText urlInput = new EditText(activity);
                urlInput.setHint("链接地址（https:// 开头）");
                urlInput.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_URI);
                dialogLayout.addView(urlInput);
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                dialogBuilder.setTitle("插入链接到内容");
                dialogBuilder.setView(dialogLayout);
                // DeveloperSaveListener kind 2 receives both dialog inputs and the existing
                // content field it inserts into.
                dialogBuilder.setPositiveButton("插入", new DeveloperSaveListener(activity, nameInput, urlInput, contentInput, 2));
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.show();
                break;
            }
            case 19: {
                MineFragment fragment = (MineFragment) target;
                String uid = ApiClient.getUserId();
                // The followers list is requested only when a user id is stored; otherwise the
                // click does nothing.
                if (uid != null && !uid.isEmpty()) {
                    ApiClient.getFollowers(uid, new ItemsLoadCallback(fragment, 1));
                }
                break;
            }
            case 20: {
                OpenApiActivity activity = (OpenApiActivity) target;
                JSONObject row = (JSONObject) payload;
                // Removal runs only from the positive button, through AdminDialogClickListener
                // kind 13 with the same row.
                new android.app.AlertDialog.Builder(activity).setTitle("移除授权").setMessage("确定移除「" + row.optString("appName") + "」的付费授权？移除后第三方将无法直连更新。")
                        .setPositiveButton("移除", new AdminDialogClickListener(activity, 13, row))
                        .setNegativeButton("取消", null).show();
                break;
            }
            case 21: {
                RequestsActivity activity = (RequestsActivity) target;
                JSONObject req = (JSONObject) payload;
                // A row without userId passes an empty id to ProfileActivity.createIntent.
                activity.startActivity(ProfileActivity.createIntent(activity, req.optString("userId")));
                break;
            }
            case 22: {
                SearchActivity activity = (SearchActivity) target;
                String keyword = (String) payload;
                // The keyword is placed in the input before performSearch runs, so the field shows
                // the term being searched.
                activity.searchInput.setText(keyword);
                activity.performSearch();
                break;
            }
            default: {
                SearchActivity activity = (SearchActivity) target;
                AppInfo app = (AppInfo) payload;
                activity.startActivity(AppDetailActivity.createIntent(activity, app.slug));
                break;
            }
        }
    }
}
