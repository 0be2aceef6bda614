/*
 * Runnable whose work is chosen by kind, with its seven fields reused differently for each kind.
 * Kinds 0 and 1 take a JSON response and append parsed apps or users to two parallel lists: a
 * tagged Object[] in one, a display label in the other. They then set done[0] and run the
 * callback. Any other kind handles the result of a duplicate-app check. It either posts a
 * create-app request or asks whether to update the existing app.
 */
package app.ui;

import android.app.AlertDialog;

import app.network.ActivityCallback;

import com.bralelix.client.SearchActivity;
import com.bralelix.client.UploadAppActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

// Fields are shared across uses; their meaning depends on the kind.
public final class AppUploadTask implements Runnable {
    public final int kind;
    public final Object holder;
    public final Object extra;
    public final boolean flag;
    public final String json;
    public final Object action;
    public final Serializable payload;

    /**
     * Used for kinds 0 and 1: holder and extra take the two output lists, payload takes the
     * one-element done flag, and action takes the callback to run afterwards.
     */
    public AppUploadTask(int kind, Runnable callback, String json, List<Object[]> targetList, List<String> nameList, boolean success, boolean[] done) {
        this.kind = kind;
        this.flag = success;
        this.json = json;
        this.holder = targetList;
        this.extra = nameList;
        this.payload = done;
        this.action = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final List targetList = (List) this.holder;
                final List nameList = (List) this.extra;
                final boolean[] done = (boolean[]) this.payload;
                final Runnable callback = (Runnable) this.action;
                // A failed request gives an empty list, so done[0] and the callback still fire
                // with nothing added.
                final List<AppInfo> apps = this.flag ? AppInfo.parseList(this.json) : new ArrayList<AppInfo>();
                for (AppInfo app : apps) {
                    // Each entry goes into both lists together, so element i of targetList matches
                    // label i of nameList; the "app" or "user" tag tells the two kinds apart.
                    targetList.add(new Object[]{"app", app});
                    nameList.add(app.name + "  v" + app.version + "  " + app.category);
                }
                done[0] = true;
                callback.run();
                break;
            }
            case 1: {
                final List targetList = (List) this.holder;
                final List nameList = (List) this.extra;
                final boolean[] done = (boolean[]) this.payload;
                final Runnable callback = (Runnable) this.action;
                if (this.flag) {
                    try {
                        // A malformed array or element ends the loop in the catch; entries already
                        // added stay, and done[0] and the callback still run.
                        JSONArray arr = new JSONArray(this.json);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject user = arr.getJSONObject(i);
                            targetList.add(new Object[]{"user", user});
                            nameList.add("[用户] " + user.optString("name", ""));
                        }
                    } catch (Exception ignored) {
                    }
                }
                done[0] = true;
                callback.run();
                break;
            }
            default: {
                // With the second constructor, payload holds the app name and action holds the
                // description.
                final UploadAppActivity upload = (UploadAppActivity) this.holder;
                final AlertDialog resolved = (AlertDialog) this.extra;
                final String name = (String) this.payload;
                final String description = (String) this.action;
                try { resolved.dismiss(); } catch (Exception ignored) {}
                String conflict = this.json;
                JSONObject conflictJson = null;
                try { conflictJson = new JSONObject(conflict); } catch (Exception ignored) {}
                // A new app is created when the check request failed, its body is not JSON, or
                // found is missing or false; only a found conflict reaches the permission check
                // and update prompt.
                if (!this.flag || conflictJson == null || !conflictJson.optBoolean("found", false)) {
                    upload.uploadButton.setEnabled(true);
                    upload.uploadButton.setEnabled(false);
                    final AlertDialog postSuccessDialogInline = new AlertDialog.Builder(upload).setTitle("请稍候").setMessage("正在创建应用...").setCancelable(false).create();
                    final AlertDialog pd = postSuccessDialogInline;
                    pd.show();
                    // Slug is four UUID characters plus the current millis modulo 10000, with no
                    // zero padding: UUID prefix 3f2a and millis ending 7351 give app-3f2a7351,
                    // while millis ending 0042 give app-3f2a42.
                    String newSlug = "app-" + UUID.randomUUID().toString().substring(0, 4) + System.currentTimeMillis() % 10000L;
                    String catKey = upload.category;
                    String cpName = upload.packageName;
                    ActivityCallback cb2 = new ActivityCallback(upload, pd, newSlug, 11);
                    JSONObject createBody = new JSONObject();
                    try { createBody.put("allowOthersUpdate", upload.allowOthersUpdateCheck.isChecked()); createBody.put("updateReviewRequired", upload.reviewCheck.isChecked()); } catch (Exception ignored) {}
                    // clientPkg is sent only when the package name is non-null and non-empty.
                    if (cpName != null && !cpName.isEmpty()) {
                        try { createBody.put("clientPkg", cpName); } catch (Exception ignored) {}
                    }
                    try {
                        createBody.put("name", name);
                        createBody.put("slug", newSlug);
                        createBody.put("description", description);
                        createBody.put("category", catKey);
                        createBody.put("platforms", "[\"android\"]");
                        createBody.put("published", true);
                    } catch (Exception ignored) {}
                    // A missing cookie is sent as an empty Cookie header rather than being left
                    // out.
                    String cookie2 = ApiClient.getCookie();
                    Request req2 = new Request.Builder().url(ApiClient.base + "/api/admin/apps").header("Cookie", cookie2 != null ? cookie2 : "").post(RequestBody.create(createBody.toString(), MediaType.parse("application/json"))).build();
                    ApiClient.enqueueRequest(req2, cb2);
                    break;
                }
                // Not allowed unless update allowed or owner
                if (!conflictJson.optBoolean("allowOthersUpdate", true) && !conflictJson.optBoolean("isOwner", false)) {
                    new AlertDialog.Builder(upload).setTitle("无法上传").setMessage("已存在相同应用《" + conflictJson.optString("name") + "》，但开发者未允许其他用户更新自己的软件。").setCancelable(false).setPositiveButton("确定", new UploadDialogListener(upload, 2)).show();
                    break;
                }
                // Holds the latestVersion field, shown after a v prefix in the prompt and empty
                // when absent.
                final String existingSlug = conflictJson.optString("latestVersion", "");
                final String latestBuild = conflictJson.optString("latestBuild", "");
                final String existingName = conflictJson.optString("name");
                // A package counts as chosen for installed only if apkFile exists; for local, an
                // apkUri or an existing apkFile is enough; for url, the trimmed link must be
                // non-empty.
                boolean hasChoice = "installed".equals(upload.sourceType) && upload.apkFile != null && upload.apkFile.exists();
                if (!hasChoice && "local".equals(upload.sourceType)) {
                    hasChoice = upload.apkUri != null || (upload.apkFile != null && upload.apkFile.exists());
                }
                if (!hasChoice && "url".equals(upload.sourceType)) {
                    final String u2 = upload.linkInput.getText().toString().trim();
                    hasChoice = !u2.isEmpty();
                }
                final boolean chiasmic = hasChoice;
                // The note appears only when latestBuild is known: latestVersion 1.2 with
                // latestBuild 12 warns that the version must differ from 1.2 and the build must
                // not be 12.
                final String remainder = !latestBuild.isEmpty() ? "\n\n注意：版本号需与已发布的 " + existingSlug + " 不同；构建号不能为 " + latestBuild : "";
                new AlertDialog.Builder(upload).setTitle("发现相同应用").setMessage("已存在《" + existingName + "》" + (existingSlug.isEmpty() ? "" : "v" + existingSlug) + (latestBuild.isEmpty() ? "" : " [latest build=" + latestBuild + "]") + "，是否把已选的安装包/链接作为新版本更新到该应用？\n（将保留原应用介绍）" + remainder).setCancelable(false).setPositiveButton("是，更新它", new UploadConfirmListener(upload, conflictJson, chiasmic, existingName)).setNegativeButton("否，放弃", new UploadDialogListener(upload, 3)).show();
                break;
            }
        }
    }

    /**
     * Used for the duplicate check; kind is fixed at 2, so run takes the default branch.
     */
    public AppUploadTask(UploadAppActivity upload, AlertDialog dialog, String json, boolean success, String name, String description) {
        this.kind = 2;
        this.holder = upload;
        this.extra = dialog;
        this.json = json;
        this.flag = success;
        this.payload = name;
        this.action = description;
    }
}
