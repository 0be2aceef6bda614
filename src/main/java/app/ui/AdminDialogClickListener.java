/*
 * Handles a button or list-row press in many different dialogs with one class. The constructor
 * stores a target (usually the screen that owns the dialog), an integer kind that picks the
 * action, and a payload that carries the action's data; onClick switches on kind and casts both
 * objects to the types that branch needs. Most branches build an OkHttp request against
 * ApiClient.base with the stored session cookie and enqueue it with a screen-specific callback,
 * whose integer argument selects how that callback handles the reply. Other branches navigate,
 * delete local files or fill form fields. Each kind must be paired with exactly the target and
 * payload types its branch casts, or onClick throws ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.DownloadManagerActivity;
import com.bralelix.client.DownloadService;
import com.bralelix.client.EditAppActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.ReceiveApkActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;

import base.AlertDialogBuilder;
import results.DownloadResult;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/** 多个界面对话框按钮的点击监听器，按 kind 分派到对应的处理逻辑。 */
public final class AdminDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 16 have their own cases, and any other value,
     * including negatives, falls through to the upload-reply default.
     */
    public final int kind;
    /**
     * Object the branch acts on, cast per kind; for kind 7 this is the crash log File rather than
     * a screen, and for kind 5 it is a list adapter.
     */
    public final Object target;
    /**
     * Action data, cast per kind: an EditText for text-entry dialogs, a JSONObject row, a List or
     * String[] for list dialogs, a Uri, and so on.
     */
    public final Object payload;
    public AdminDialogClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The which argument w is read only by the list-style kinds 2, 5, 9, 11 and 14, where it is
     * the picked row index; button dialogs ignore it.
     */
    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (kind) {
            // Deletes one version of the app shown on the detail screen; the URL joins the
            // screen's app id with the version's id, and the reply goes to mode 5 of the detail
            // callback.
            case 0: {
                AppDetailActivity a = (AppDetailActivity) target;
                AppVersion v = (AppVersion) payload;
                String appId = a.appInfo.id;
                String versionId = v.id;
                AppDetailResultCallback cb = new AppDetailResultCallback(a, 5);
                // When no cookie is stored, an empty Cookie header is sent rather than none; every
                // authenticated branch below repeats this pattern.
                ApiClient.enqueueRequest(new Request.Builder()
                        .url(ApiClient.base + "/api/admin/apps/" + appId + "/versions/" + versionId)
                        .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                        .delete().build(), cb);
                return;
            }
            // Submits user feedback for the app shown on the detail screen, keyed by its slug.
            case 1: {
                AppDetailActivity a = (AppDetailActivity) target;
                EditText input = (EditText) payload;
                String content = input.getText().toString().trim();
                // Text that is blank or only whitespace is rejected locally with a toast, so no
                // request is sent and the callback is never created.
                if (content.isEmpty()) {
                    Toast.makeText(a, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String slug = a.slug;
                    AppDetailResultCallback cb = new AppDetailResultCallback(a, 10);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("appSlug", slug);
                        body.put("content", content);
                        ApiClient.postFeedback(body, cb);
                    } catch (Exception e) {
                        // Failures while building the JSON or posting are passed to the same
                        // callback with code 0 and the exception message, so the screen takes its
                        // usual failure path.
                        cb.onResponse(0, e.getMessage(), false);
                    }
                }
                return;
            }
            // Moves every app selected on the category-apps screen into the category the user
            // picked from the list.
            case 2: {
                CatAppsAdminActivity a = (CatAppsAdminActivity) target;
                List list = (List) payload;
                // w indexes the list of category JSON objects; the target is that row's name
                // field, or an empty string if the field is absent.
                String targetCat = ((JSONObject) list.get(w)).optString("name");
                // done and hadError are one-element arrays so that every per-app callback shares
                // the same counter and flag; each callback also receives total and the target
                // name.
                final int[] done = {0};
                HashSet selected = a.selectedIds;
                final int total = selected.size();
                final boolean[] hadError = {false};
                // One PATCH per selected id is enqueued without waiting, so replies can arrive in
                // any order; with an empty selection, no request is sent and no callback runs.
                for (String sid : (HashSet<String>) selected) {
                    CatAppsMoveCallback cb = new CatAppsMoveCallback(a, done, hadError, total, targetCat);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("category", targetCat);
                        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/apps/" + sid)
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .patch(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                                .build(), cb);
                    } catch (Exception e) {
                        // A failure to build one app's request is reported to that app's callback
                        // with code -1, so it still counts toward total.
                        cb.onResponse(-1, e.getMessage(), false);
                    }
                }
                return;
            }
            // Creates a category from the typed name; a blank name is refused with a toast before
            // any request is made.
            case 3: {
                CategoryAdminActivity a = (CategoryAdminActivity) target;
                String name = ((EditText) payload).getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(a, "名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    CategoryAdminCallback cb = new CategoryAdminCallback(a, 1);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("name", name);
                        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/categories")
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .post(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                                .build(), cb);
                    } catch (Exception e) {
                        // Build failures reach callback mode 1 with code -1 and the exception
                        // message.
                        cb.onResponse(-1, e.getMessage(), false);
                    }
                }
                return;
            }
            // Deletes a category by id with callback mode 3; this kind is reached from the
            // confirmation dialog that kind 5 builds.
            case 4: {
                CategoryAdminActivity a = (CategoryAdminActivity) target;
                JSONObject c = (JSONObject) payload;
                String id = c.optString("id");
                CategoryAdminCallback cb = new CategoryAdminCallback(a, 3);
                ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/categories/" + id)
                        .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                        .delete().build(), cb);
                return;
            }
            // Handles the options list for one category row. The target here is a list adapter
            // whose owner is the category screen. Rows 0 and 1 call moveCategory with true and
            // with false respectively, row 2 opens the category's apps, and any other row asks for
            // confirmation before deleting.
            case 5: {
                MultiListAdapter h = (MultiListAdapter) target;
                JSONObject c = (JSONObject) payload;
                Object source = h.owner;
                if (w == 0) CategoryAdminActivity.moveCategory((CategoryAdminActivity) source, c, true);
                else if (w == 1) CategoryAdminActivity.moveCategory((CategoryAdminActivity) source, c, false);
                else if (w == 2) CategoryAdminActivity.openCategoryApps((CategoryAdminActivity) source, c.optString("id"), c.optString("name"), true);
                else {
                    CategoryAdminActivity a = (CategoryAdminActivity) source;
                    AlertDialogBuilder builder = new AlertDialogBuilder(a);
                    builder.setTitle("删除分类");
                    builder.setMessage("删除「" + c.optString("name") + "」？该分类下的应用将自动归入「其他」。");
                    // Confirming re-enters this class as kind 4 with the same category object, so
                    // the delete request is sent only from the second dialog's positive button.
                    builder.setPositiveButton("删除", new AdminDialogClickListener(a, 4, c));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                return;
            }
            // Replaces the changelog of the version named by the changelog screen's appId and
            // versionId; the callback also keeps the new text.
            case 6: {
                ChangelogActivity a = (ChangelogActivity) target;
                EditText input = (EditText) payload;
                String clText = input.getText().toString().trim();
                if (clText.isEmpty()) {
                    Toast.makeText(a, "更新日志不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String appId = a.appId;
                    String versionId = a.versionId;
                    ResultCallback cb = new ResultCallback(a, 2, clText);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("changelog", clText);
                        ApiClient.enqueueRequest(new Request.Builder()
                                .url(ApiClient.base + "/api/admin/apps/" + appId + "/versions/" + versionId)
                                .patch(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .build(), cb);
                    } catch (Exception e) {
                        // Here a failure passes code -1 with a null message, not the exception
                        // text.
                        cb.onResponse(-1, null, false);
                    }
                }
                return;
            }
            // Offers a send chooser whose text holds the crash log's absolute path, then creates
            // the marker file returned by CrashReporter.askedFlagFor. Both steps swallow their
            // exceptions, so the marker is still attempted when sharing fails.
            case 7: {
                File f = (File) target;
                Activity act = (Activity) payload;
                try {
                    Intent sh = new Intent(Intent.ACTION_SEND);
                    sh.setType("text/plain");
                    sh.putExtra(Intent.EXTRA_SUBJECT, "云烟市场崩溃日志反馈");
                    sh.putExtra(Intent.EXTRA_TEXT, "崩溃日志文件：" + f.getAbsolutePath());
                    act.startActivity(Intent.createChooser(sh, "选择反馈方式"));
                } catch (Exception ignored) {}
                try { CrashReporter.askedFlagFor(f).createNewFile(); } catch (Exception ignored) {}
                return;
            }
            // Removes a finished download: t.first is the file path. The result of the file delete
            // is ignored, so the service task, keyed by the bare file name with a false flag, is
            // removed even if the file was already gone; the list is then redrawn.
            case 8: {
                DownloadManagerActivity a = (DownloadManagerActivity) target;
                StringPair2 t = (StringPair2) payload;
                new java.io.File(t.first).delete();
                DownloadService.removeTask(a, new java.io.File(t.first).getName(), false);
                a.refreshList();
                return;
            }
            // Copies the picked category name into the edit form and marks the form as changed; w
            // indexes the names array directly.
            case 9: {
                EditAppActivity a = (EditAppActivity) target;
                String[] names = (String[]) payload;
                a.categoryEdit.setText(names[w]);
                a.hasChanges = true;
                return;
            }
            // Deletes one message by its id, with the reply handled by mode 3 of the message-admin
            // callback.
            case 10: {
                MessageAdminActivity a = (MessageAdminActivity) target;
                JSONObject m = (JSONObject) payload;
                String id = m.optString("id");
                MessageAdminCallback cb = new MessageAdminCallback(a, 3);
                ApiClient.enqueueRequest(new Request.Builder()
                        .url(ApiClient.base + "/api/admin/messages/" + id)
                        .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                        .delete().build(), cb);
                return;
            }
            // Opens the profile of the user picked from a list shown on the mine page. w is
            // bounds-checked against the id list, and an empty id is skipped, so such rows do
            // nothing.
            case 11: {
                MineFragment f = (MineFragment) target;
                List ids = (List) payload;
                if (w >= 0 && w < ids.size()) {
                    String targetUserId = (String) ids.get(w);
                    if (!targetUserId.isEmpty()) {
                        f.startActivity(ProfileActivity.createIntent(f.getContext(), targetUserId));
                    }
                }
                return;
            }
            // Deletes one of the user's own apps by slug through ApiClient.deleteApp, with the
            // result going to handler mode 1.
            case 12: {
                MyAppsActivity a = (MyAppsActivity) target;
                String slug = (String) payload;
                ApiClient.deleteApp(slug, new MyAppsResultHandler(a, 1));
                return;
            }
            // Deletes an open-API entry; the slug travels as a query parameter, not a path
            // segment.
            case 13: {
                OpenApiActivity a = (OpenApiActivity) target;
                JSONObject t = (JSONObject) payload;
                String slug = t.optString("slug");
                OpenApiResultListener cb = new OpenApiResultListener(a, 1);
                ApiClient.enqueueRequest(new Request.Builder()
                        .url(ApiClient.base + "/api/admin/openapi?slug=" + slug).delete()
                        .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                        .build(), cb);
                return;
            }
            // Same pick-and-open logic as kind 11, but launched from a profile screen, which
            // starts the new profile itself.
            case 14: {
                ProfileActivity a = (ProfileActivity) target;
                List ids = (List) payload;
                if (w >= 0 && w < ids.size()) {
                    String targetUserId = (String) ids.get(w);
                    if (!targetUserId.isEmpty()) {
                        a.startActivity(ProfileActivity.createIntent(a, targetUserId));
                    }
                }
                return;
            }
            // Deletes a received APK: file: URIs are deleted through java.io.File and all other
            // URIs through DocumentsContract. Any exception leaves ok false, and the screen
            // finishes whether or not the delete worked.
            case 15: {
                ReceiveApkActivity a = (ReceiveApkActivity) target;
                Uri u = (Uri) payload;
                boolean ok = false;
                try {
                    if ("file".equals(u.getScheme())) ok = new File(u.getPath()).delete();
                    else ok = DocumentsContract.deleteDocument(a.getContentResolver(), u);
                } catch (Exception ignored) {}
                Toast.makeText(a, ok ? "已删除" : "删除失败（没有该文件的删除权限）", Toast.LENGTH_SHORT).show();
                a.finish();
                return;
            }
            // Stores the download result on the update screen, then opens the system page where
            // the user can allow this package to install unknown apps.
            case 16: {
                UpdateCheckActivity a = (UpdateCheckActivity) target;
                a.pendingInstall = (DownloadResult) payload;
                a.startActivity(new Intent(
                        android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + a.getPackageName())));
                return;
            }
            // Every kind not handled above lands here and sends the trimmed reply text to the
            // upload screen; unlike the other text branches, this one has no empty check.
            default: {
                UploadAppActivity a = (UploadAppActivity) target;
                EditText input = (EditText) payload;
                a.replyToRequest(input.getText().toString().trim());
                return;
            }
        }
    }
}
