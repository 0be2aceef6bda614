/*
 * Turns clicks in dialogs from several screens into actions through one
 * DialogInterface.OnClickListener. actionId picks a switch branch, and target, firstArg and
 * secondArg are cast to whatever that branch expects, so each creator must pass matching types in
 * that order. Branch 1 maps a tapped row of the app-detail action menu to its follow-up, such as a
 * claim form, a confirmation, an update-reminder toggle or another activity. Its edit-stats and
 * tag dialogs create new instances of this class with actionIds 2 and 3, and the tag save creates
 * actionId 4 when the top tag is chosen, so a pin runs 1 → 3 → 4. Other branches post a donation
 * record, send a feedback reply, upload or share an installed APK, record a chosen software type,
 * and report where a declined download was saved. Requests go through ApiClient with a callback
 * built per branch, and bad input ends in a toast.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.EditAppActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UpdateCheckActivity;
import com.bralelix.client.UploadAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import util.TextUtils2;
import base.AlertDialogBuilder;
import results.DownloadResult;

public final class AppActionClickListener implements DialogInterface.OnClickListener {
    // actionId selects the branch; target is the owning activity (or array),
    // firstArg/secondArg are the captured values.
    public final int actionId;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * actionId is the last constructor argument although it is the first field; every construction
     * in this file follows the order (target, firstArg, secondArg, actionId), e.g. (activity,
     * etDl, etScore, 2).
     */
    public AppActionClickListener(Object target, Object firstArg, Object secondArg, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = this.actionId;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        Object target = this.target;
        // Starts true and is cleared only in the 编辑 branch, where it becomes the is_developer
        // extra; no other branch reads it.
        boolean isDeveloper = true;
        // Stays 0 unless the pin-duration branch (4) parses a number, so blank or non-numeric
        // input is submitted as 0, which that field's hint presents as a permanent pin.
        int pinMinutes = 0;
        switch (actionId) {
            case 0: {
                AboutActivity activity = (AboutActivity) target;
                EditText etName = (EditText) firstArg;
                EditText etAmount = (EditText) secondArg;
                String name = etName.getText().toString().trim();
                String amtStr = TextUtils2.textOf(etAmount);
                // The name is trimmed before the check; either value being empty stops here with a
                // toast before anything is parsed or sent.
                if (name.isEmpty() || amtStr.isEmpty()) {
                    Toast.makeText(activity, "名字和金额都要填", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A non-numeric amount such as "12元" throws NumberFormatException and is
                    // caught by the outer handler with the format toast; "12.5" becomes 12.5 and
                    // is sent as a JSON number.
                    double amount = Double.parseDouble(amtStr);
                    AboutResultCallback callback = new AboutResultCallback(activity, 1);
                    okhttp3.OkHttpClient http = ApiClient.httpClient;
                    // Any exception while building the JSON body or calling sendApiRequest goes to
                    // the same callback with code -1 and its message, so failures take the
                    // callback's path instead of leaving onClick.
                    try {
                        JSONObject body = new JSONObject().put("name", name).put("amount", amount);
                        ApiClient.sendApiRequest("/api/admin/donations", "POST", body.toString(), callback);
                    } catch (Exception ex) {
                        callback.onResponse(-1, ex.getMessage(), false);
                    }
                    return;
                } catch (NumberFormatException formatError) {
                    Toast.makeText(activity, "金额格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 1: {
                // 操作菜单：firstArg=actionList, secondArg=pkg，选中后执行对应动作
                AppDetailActivity activity = (AppDetailActivity) target;
                List<String> actionList = (List<String>) firstArg;
                String pkg = (String) secondArg;
                // which is the position of the tapped row, so actionList must hold the labels in
                // the order the menu showed them; the branches below compare that label text
                // exactly.
                String action = actionList.get(which);
                if ("应用申领".equals(action)) {
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // 16 dp converted to pixels for the side padding; at a density of 2.0 this is
                    // 32 px, truncated to int.
                    int padding = (int) (16.0f * activity.getResources().getDisplayMetrics().density);
                    linearLayout.setPadding(padding, 0, padding, 0);
                    EditText etContact = new EditText(activity);
                    etContact.setHint("QQ号/手机号/微信号（必填）");
                    linearLayout.addView(etContact);
                    EditText etDesc = new EditText(activity);
                    etDesc.setHint("应用介绍（必填，500字以内）");
                    etDesc.setMinLines(2);
                    etDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                    linearLayout.addView(etDesc);
                    EditText etLink = new EditText(activity);
                    etLink.setHint("平台链接（可选）");
                    linearLayout.addView(etLink);
                    EditText etGroup = new EditText(activity);
                    etGroup.setHint("官方交流群（可选）");
                    linearLayout.addView(etGroup);
                    // 开发者列表
                    final ArrayList developers = new ArrayList();
                    final ArrayList refreshers = new ArrayList();
                    Button addDeveloper = new Button(activity);
                    addDeveloper.setText("添加开发者（可选）");
                    // developers is one list shared by this button's listener, DialogShowListener
                    // and BackKeyDiscardListener, so whatever is put in it is seen by all three.
                    addDeveloper.setOnClickListener(new MultiActionClickListener(activity, developers, refreshers, addDeveloper, 0));
                    linearLayout.addView(addDeveloper);
                    // 提交 gets a null listener here; the dialog itself, the four fields and the
                    // developer list are handed to DialogShowListener, which is registered before
                    // show().
                    final AlertDialog submitDialog = new AlertDialog.Builder(activity)
                            .setTitle("应用申领 - " + activity.appInfo.name)
                            .setView(linearLayout)
                            .setPositiveButton("提交", null)
                            .setNegativeButton("取消", null)
                            .create();
                    submitDialog.setOnShowListener(new DialogShowListener(submitDialog, etContact, etDesc, etLink, etGroup, activity, developers));
                    submitDialog.setOnCancelListener(null);
                    // 按返回键也需要检查
                    final boolean[] backKeyHandled = {false};
                    submitDialog.setOnDismissListener(new AppDetailDismissListener());
                    submitDialog.show();
                    // The key listener is attached after show(); it gets backKeyHandled, a
                    // one-element array starting false that BackKeyDiscardListener sets when it
                    // opens its discard prompt.
                    submitDialog.setOnKeyListener(new BackKeyDiscardListener(activity, etContact, etDesc, etLink, etGroup, developers, backKeyHandled, submitDialog));
                    return;
                }
                if ("卸载".equals(action)) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                    alertDialogBuilder.setTitle("卸载应用");
                    alertDialogBuilder.setMessage("确定要卸载该应用吗？");
                    alertDialogBuilder.setPositiveButton("卸载", new UninstallConfirmListener(activity, pkg, 1));
                    alertDialogBuilder.setNegativeButton("取消", null);
                    alertDialogBuilder.show();
                    return;
                }
                if ("忽略更新".equals(action)) {
                    // setUpdateIgnored gets true here and false in the 恢复更新 branch, for the
                    // package passed as secondArg.
                    UpdateCheckActivity.setUpdateIgnored(activity, pkg, true);
                    Toast.makeText(activity, "已忽略该应用的更新提醒", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("恢复更新".equals(action)) {
                    UpdateCheckActivity.setUpdateIgnored(activity, pkg, false);
                    Toast.makeText(activity, "已恢复该应用的更新提醒", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("更新（上传新版本）".equals(action)) {
                    Intent intent = new Intent(activity, UploadAppActivity.class);
                    intent.putExtra("app_id", activity.appInfo.id);
                    activity.startActivity(intent);
                    return;
                }
                if ("编辑数据（下载量/评分）".equals(action)) {
                    LinearLayout linearLayout2 = new LinearLayout(activity);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    final EditText etDl = new EditText(activity);
                    etDl.setHint("下载量（当前 " + activity.appInfo.downloads + ")");
                    // Input type 2 is InputType.TYPE_CLASS_NUMBER, plain digits, which suits the
                    // Long.parseLong done on save in branch 2.
                    etDl.setInputType(2);
                    final EditText etScore = new EditText(activity);
                    etScore.setHint("评分 0-10（留空不改）");
                    // A decimal score can be typed.
                    etScore.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    linearLayout2.addView(etDl);
                    linearLayout2.addView(etScore);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle("编辑数据 - " + activity.appInfo.name);
                    builder.setView(linearLayout2);
                    // Saving goes to branch 2 with the two fields as arguments; their text is read
                    // only when 保存 is tapped.
                    builder.setPositiveButton("保存", new AppActionClickListener(activity, etDl, etScore, 2));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return;
                }
                if ("编辑".equals(action)) {
                    Intent intent2 = new Intent(activity, EditAppActivity.class);
                    intent2.putExtra("app_id", activity.appInfo.id);
                    intent2.putExtra("name", activity.appInfo.name);
                    intent2.putExtra("slug", activity.appInfo.slug);
                    intent2.putExtra("category", activity.appInfo.category);
                    intent2.putExtra("description", activity.appInfo.description);
                    intent2.putExtra("platforms", activity.appInfo.platforms);
                    // is_developer ends up true only when tags is non-null, payload is non-null
                    // and payload has isDeveloperApp set to true; any missing piece sends false.
                    if (activity.appInfo.tags == null || activity.appInfo.payload == null || !activity.appInfo.payload.optBoolean("isDeveloperApp", false)) {
                        isDeveloper = false;
                    }
                    intent2.putExtra("is_developer", isDeveloper);
                    // visible_at and delete_at fall back to 0 when there is no payload or the key
                    // is absent.
                    intent2.putExtra("visible_at", activity.appInfo.payload == null ? 0L : activity.appInfo.payload.optLong("visibleAt", 0L));
                    intent2.putExtra("delete_at", activity.appInfo.payload == null ? 0L : activity.appInfo.payload.optLong("deleteAt", 0L));
                    activity.startActivity(intent2);
                    return;
                }
                if ("下载开关".equals(action)) {
                    // Holds the current downloadEnabled state despite its name, and the check mark
                    // goes on the current choice: with downloads enabled the rows read "✓ 允许下载"
                    // and "    禁止下载" and the title shows 允许.
                    boolean flag_false = activity.appInfo.downloadEnabled;
                    String labelAllow = (flag_false ? "✓ " : "    ") + "允许下载";
                    String labelDeny = (flag_false ? "    " : "✓ ") + "禁止下载";
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle("下载开关（当前：" + (flag_false ? "允许" : "禁止") + "）");
                    builder.setItems(new String[]{labelAllow, labelDeny}, new AppDetailToggleListener(activity, flag_false));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return;
                }
                if ("标记应用（推荐/置顶/违规）".equals(action)) {
                    // tagKeys, labels and checked are parallel by index, so index 2 is violation
                    // and 违规 in all three; reordering one without the others mislabels the saved
                    // tags.
                    final String[] tagKeys = {"recommend", "top", "violation", "official", "yht"};
                    String[] labels = {"推荐", "置顶", "违规", "官方", "一号通"};
                    boolean[] checked = {activity.appInfo.tags.contains("recommend"), activity.appInfo.tags.contains("top"), activity.appInfo.tags.contains("violation"), activity.appInfo.tags.contains("official"), activity.appInfo.tags.contains("yht")};
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle("标记应用 - " + activity.appInfo.name);
                    // The same checked array goes to MultiChoiceListener and, with tagKeys, to the
                    // save listener (branch 3), which reads it when 保存 is tapped; it starts from
                    // whether tags already contains each key.
                    builder.setMultiChoiceItems(labels, checked, new MultiChoiceListener(0, checked));
                    builder.setPositiveButton("保存", new AppActionClickListener(activity, checked, tagKeys, 3));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return;
                }
                if ("封禁上传者".equals(action)) {
                    // The uploader comes from appInfo.message; null or empty stops with a toast
                    // before any confirmation is shown.
                    String uploader = activity.appInfo.message;
                    if (uploader == null || uploader.isEmpty()) {
                        Toast.makeText(activity, "该应用无上传者信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle("封禁上传者");
                    builder.setMessage("确定封禁该应用的上传者？封禁后其账号状态变为 suspended。");
                    builder.setPositiveButton("封禁", new AppDetailDialogListener(activity, 2));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return;
                }
                if ("删除应用".equals(action)) {
                    activity.confirmDeleteApp();
                    return;
                }
                if (action.startsWith("删除版本 v")) {
                    // The prefix "删除版本 v" is six characters, so "删除版本 v1.2.0" yields "1.2.0",
                    // which is compared with each version string.
                    String verNo = action.substring(6);
                    // The first version whose string matches gets the confirmation; if none
                    // matches, nothing is shown.
                    for (AppVersion version : activity.appInfo.items) {
                        if (version.version.equals(verNo)) {
                            AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(activity);
                            alertDialogBuilder2.setTitle("删除版本");
                            alertDialogBuilder2.setMessage("确定删除版本 v" + version.version + "？该版本文件将一并删除，此操作不可恢复。");
                            alertDialogBuilder2.setPositiveButton("删除", new AdminDialogClickListener(activity, 0, version));
                            alertDialogBuilder2.setNegativeButton("取消", null);
                            alertDialogBuilder2.show();
                            return;
                        }
                    }
                    return;
                }
                // Any label not matched so far and not starting with the disable or restore prefix
                // does nothing.
                if (!action.startsWith("禁用版本 v") && !action.startsWith("恢复版本 v")) {
                    return;
                }
                boolean isDisable = action.startsWith("禁用版本 v");
                // Both prefixes are six characters; the length of whichever matched is cut off, so
                // "恢复版本 v3.1" gives "3.1".
                String verNo2 = action.substring((isDisable ? "禁用版本 v" : "恢复版本 v").length());
                for (AppVersion version2 : activity.appInfo.items) {
                    if (version2.version.equals(verNo2)) {
                        // The message, title and button label depend on isDisable, which is also
                        // passed to VersionToggleListener with the matched version.
                        String msg = isDisable
                                ? TextUtils2.concat(new StringBuilder("禁用后该版本将从商店隐藏且不可下载（用于下架问题版本，旧版本自动补位）。确定禁用 v"), version2.version, "？")
                                : TextUtils2.concat(new StringBuilder("确定恢复版本 v"), version2.version, "（重新上架可下载）？");
                        AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(activity);
                        alertDialogBuilder3.setTitle(isDisable ? "禁用版本" : "恢复版本");
                        alertDialogBuilder3.setMessage(msg);
                        alertDialogBuilder3.setPositiveButton(isDisable ? "禁用" : "恢复", new VersionToggleListener(0, activity, version2, isDisable));
                        alertDialogBuilder3.setNegativeButton("取消", null);
                        alertDialogBuilder3.show();
                        return;
                    }
                }
                return;
            }
            case 2: {
                // 编辑数据提交：firstArg=etDl, secondArg=etScore
                AppDetailActivity activity = (AppDetailActivity) target;
                EditText etDl = (EditText) firstArg;
                EditText etScore = (EditText) secondArg;
                try {
                    JSONObject json = new JSONObject();
                    String dlStr = etDl.getText().toString().trim();
                    String scoreStr = etScore.getText().toString().trim();
                    // Blank fields are left out of the JSON, so only entered values are sent:
                    // "1500" with an empty score gives {"downloads":1500}. A non-integer count
                    // such as "1.5" throws and ends in the format toast.
                    if (!dlStr.isEmpty()) json.put("downloads", Long.parseLong(dlStr));
                    if (!scoreStr.isEmpty()) json.put("score", Double.parseDouble(scoreStr));
                    ApiClient.updateEditStats(activity.appInfo.id, json.toString(), new AppDetailResultCallback(activity, 6));
                } catch (Exception e) {
                    // When either field fails to parse, the exception lands here and
                    // updateEditStats is skipped.
                    Toast.makeText(activity, "输入格式错误", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                // 标记应用提交：firstArg=checked数组, secondArg=tagKeys数组
                AppDetailActivity activity = (AppDetailActivity) target;
                boolean[] checked = (boolean[]) firstArg;
                String[] tagKeys = (String[]) secondArg;
                StringBuilder sb = new StringBuilder();
                // Joins the keys of checked rows with commas in tagKeys order: checked {true,
                // true, false, false, false} gives "recommend,top", and nothing checked gives a
                // string of length 0.
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(tagKeys[i]);
                    }
                }
                String tagsStr = sb.toString();
                // 如果选中"置顶"，需要设置时长
                if (tagsStr.contains("top")) {
                    final String currentTags = tagsStr;
                    final EditText etMinutes = new EditText(activity);
                    etMinutes.setHint("置顶时长（分钟），0 或留空为永久");
                    etMinutes.setInputType(2);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle("置顶时长");
                    builder.setView(etMinutes);
                    // Branch 4 gets the field and the joined tag string; cancelling this dialog
                    // submits nothing.
                    builder.setPositiveButton("保存", new AppActionClickListener(activity, etMinutes, currentTags, 4));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    // Without top the tags are submitted at once with 0 as the duration.
                    activity.submitRating(0, tagsStr);
                }
                return;
            }
            case 4: {
                // 置顶时长提交：firstArg=etMinutes, secondArg=currentTags
                AppDetailActivity activity = (AppDetailActivity) target;
                EditText etMinutes2 = (EditText) firstArg;
                String currentTags2 = (String) secondArg;
                // Any parse failure, such as blank input or "abc", leaves pinMinutes at 0; "30"
                // submits 30 with the same tag string.
                try { pinMinutes = Integer.parseInt(etMinutes2.getText().toString().trim()); } catch (Exception ignored) {}
                activity.submitRating(pinMinutes, currentTags2);
                return;
            }
            case 5: {
                // 留言卡片快速回复：确认按钮（firstArg=etReply, secondArg=item）
                FeedbackActivity activity = (FeedbackActivity) target;
                EditText etReply = (EditText) firstArg;
                JSONObject item = (JSONObject) secondArg;
                String reply = etReply.getText().toString().trim();
                // A blank reply sends nothing and shows no message.
                if (!reply.isEmpty()) {
                    String id = item.optString("id");
                    FeedbackCallback feedbackCallback = new FeedbackCallback(activity, 1);
                    okhttp3.OkHttpClient http = ApiClient.httpClient;
                    try {
                        JSONObject j = new JSONObject();
                        j.put("id", id);
                        j.put("reply", reply);
                        // patchFeedback receives the id and reply as one JSON object; an exception
                        // here reaches the callback with code 0 and its message.
                        ApiClient.patchFeedback(j, feedbackCallback);
                    } catch (Exception e) {
                        feedbackCallback.onResponse(0, e.getMessage(), false);
                    }
                }
                return;
            }
            case 6: {
                // 分享/上传
                MyAppsActivity activity = (MyAppsActivity) target;
                PackageInfo pi = (PackageInfo) firstArg;
                String label = (String) secondArg;
                // Row 0 opens the upload form with the APK path and details; any other row shares
                // a copy of the APK.
                if (which == 0) {
                    // 上传至应用表单
                    Intent intent3 = new Intent(activity, UploadAppActivity.class);
                    intent3.putExtra("apk_path", pi.applicationInfo.sourceDir);
                    try {
                        intent3.putExtra("apk_pkg", pi.packageName);
                        String _vn = pi.versionName;
                        // A null versionName is sent as an empty string so apk_ver is always
                        // present.
                        String verName = _vn != null ? _vn : "";
                        intent3.putExtra("apk_ver", verName);
                        intent3.putExtra("apk_name", label);
                    } catch (Exception ignored) {}
                    activity.startActivity(intent3);
                } else {
                    // 分享APK文件（仅 APK 格式）
                    try {
                        String versionName2 = pi.versionName;
                        String verSuffix = versionName2 != null ? "_" + versionName2 : "";
                        // 构造 label_version.APK（仅大写 .APK，无 .apk）
                        File cacheFile = new File(activity.getCacheDir(), label + verSuffix + ".APK");
                        FileInputStream fis = new FileInputStream(pi.applicationInfo.sourceDir);
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        // The installed APK is copied in 8 KB chunks until read returns -1.
                        byte[] buf3 = new byte[8192];
                        int len3;
                        while ((len3 = fis.read(buf3)) > 0) fos.write(buf3, 0, len3);
                        fos.close(); fis.close();
                        // FileProvider resolves the content URI only if a provider with authority
                        // packageName + ".fileprovider" is declared and covers the cache
                        // directory; otherwise it throws and the share ends in the failure toast.
                        Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cacheFile);
                        Intent shareIntent2 = new Intent("android.intent.action.SEND");
                        shareIntent2.setType("application/vnd.android.package-archive");
                        shareIntent2.putExtra("android.intent.extra.STREAM", fileUri);
                        // Grants the receiving app read access to that content URI, which it could
                        // not open otherwise.
                        shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(shareIntent2, "分享 " + label));
                    } catch (Exception ex2) {
                        Toast.makeText(activity, "分享失败: " + ex2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 7: {
                // 软件类型选择：firstArg=values数组, secondArg=label
                String[] sel = (String[]) target;
                String[] values = (String[]) firstArg;
                TextView label = (TextView) secondArg;
                sel[0] = values[which];
                label.setText("软件类型：" + sel[0]);
                return;
            }
            default: {
                // 拒绝：提示文件保存路径
                UpdateCheckActivity activity = (UpdateCheckActivity) target;
                String destPath = (String) firstArg;
                DownloadResult r = (DownloadResult) secondArg;
                boolean active = UpdateCheckActivity.active;
                Toast.makeText(activity, "已拒绝，文件已保存至 " + destPath, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
