/*
 * Dispatches a view click to one of nine behaviours picked by the action code fixed at
 * construction, casting the untyped target, data and extra slots to whatever each case expects.
 * The cases cover deleting a donation through the admin API, opening a changelog screen, starting
 * a download (behind a confirmation when the app's tags contain "violation"), toggling or opening
 * an app row, a capped click counter, and showing a message. The rest submit an open-API
 * registration, offer a category picker and show an app description. The casts are unchecked, so
 * an action code paired with mismatched objects throws ClassCastException on click.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.TripleArgTask;

import base.AlertDialogBuilder;
import app.network.ActivityCallback;
import util.TextUtils2;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.MessagesActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UpdateCheckActivity;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {

	/**
	 * What target, data and extra hold depends on action; each case below shows the cast it
	 * applies to them.
	 */
	public final Object target;
	public final Object data;
	public final Object extra;
    /**
     * Values 0 to 7 pick a named case; any other value falls to the default branch, which treats
     * the slots as an UpdateCheckActivity, an app name and a description.
     */
    public final int action;

    public ActionClickListener(Object target, Object data, Object extra, int action) {
		this.action = action;
		this.target = target;
		this.data = data;
		this.extra = extra;
	}

    @Override
    public final void onClick(View view) {

        switch (this.action) {
            case 0 -> {
                AboutActivity donationAdminActivity = (AboutActivity)this.target;
                AmountItem donation = (AmountItem)this.data;
                // Action 0 sends a DELETE for the donation's itemId with no body; the onSuccess
                // array is passed unchanged to a ResultCallback built with mode 0.
                Runnable[] onSuccess = (Runnable[])this.extra;
                String donationId = donation.itemId;
                ResultCallback callback = new ResultCallback(donationAdminActivity, 0, onSuccess);
                ApiClient.sendApiRequest("/api/admin/donations/" + donationId, "DELETE", null, callback);
            }
            case 1 -> {
                AppDetailActivity appDetailActivity = (AppDetailActivity)this.target;
                AppVersion updateInfo = (AppVersion)this.data;
                String changelog = (String)this.extra;
                Intent intent = new Intent(appDetailActivity, ChangelogActivity.class);
                intent.putExtra("app_id", appDetailActivity.appInfo.id);
                intent.putExtra("slug", appDetailActivity.appInfo.slug);
                intent.putExtra("version_id", updateInfo.id);
                intent.putExtra("version", updateInfo.version);
                intent.putExtra("title", appDetailActivity.appInfo.name);
                intent.putExtra("log", changelog);
                // && binds tighter than ||, so staff get editing without the id check; otherwise
                // the signed-in user id must exist and equal the app's cookie field, and the null
                // check keeps equals from running on a missing id.
                intent.putExtra("editable", ApiClient.isStaff() || ApiClient.getUserId() != null && ApiClient.getUserId().equals(appDetailActivity.appInfo.cookie));
                appDetailActivity.startActivity(intent);
            }
            case 2 -> {
                AppDetailActivity appDetailActivity = (AppDetailActivity)this.target;
                AppVersion updateInfo = (AppVersion)this.data;
                AppInfo app = (AppInfo)this.extra;
                // The download task is built once, so the confirmation button and the direct path
                // run the same object.
                TripleArgTask downloadRunnable = new TripleArgTask(appDetailActivity, updateInfo, app, 5);
                String tags = app.tags;
                // Apps flagged as possible violations need an extra confirmation before downloading
                if (tags != null && tags.contains("violation")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(appDetailActivity);
                    builder.setTitle("安全提醒");
                    builder.setMessage("该应用被标记为可能存在问题（暂未证实），安装请谨慎。确定要继续下载吗？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("仍要下载", new DialogRunnableClickListener(downloadRunnable, 0));
                    builder.show();
                } else {
                    downloadRunnable.run();
                }
            }
            case 3 -> {
                MultiListAdapter adapter = (MultiListAdapter)this.target;
                DeveloperViewHolder holder = (DeveloperViewHolder)this.data;
                JSONObject app = (JSONObject)this.extra;
                // In move mode a tap only toggles the row's checkbox; otherwise the row's slug
                // opens the detail page, and optString yields an empty string when the JSON has no
                // slug.
                if (((CatAppsAdminActivity)adapter.owner).moveMode) {
                    holder.checkBox.toggle();
                } else {
                    Context context = (CatAppsAdminActivity)adapter.owner;
                    context.startActivity(AppDetailActivity.createIntent(context, app.optString("slug")));
                }
            }
            case 4 -> {
                // Action 4 uses one-element arrays as shared mutable cells, so the count survives
                // across clicks and whoever holds the array can replace action[0].
                int[] clickCount = (int[])this.target;
                Runnable[] action = (Runnable[])this.extra;
                Dialog dialog = (Dialog)this.data;
                // Clicks run action[0] until the count reaches 10: with clickCount[0] at 9 it
                // becomes 10 and runs once more, and the next click dismisses the dialog instead.
                if (clickCount[0] < 10) {
                    clickCount[0]++;
                    action[0].run();
                } else {
                    dialog.dismiss();
                }
            }
            case 5 -> {
                MessagesActivity messagesActivity = (MessagesActivity)this.target;
                JSONObject message = (JSONObject)this.data;
                String content = (String)this.extra;
                // The title comes from the message JSON, or an empty string if it has none, while
                // the body is the content captured when the listener was built.
                AboutActivity.showTextDialog(messagesActivity, message.optString("title"), content, false, null);
            }
            case 6 -> {
                OpenApiActivity openApiActivity = (OpenApiActivity)this.target;
                EditText slugInput = (EditText)this.data;
                EditText packageInput = (EditText)this.extra;
                // The slug is trimmed here and the package name is read through TextUtils2.textOf;
                // if either is empty, only a toast is shown and nothing is sent.
                String slug = slugInput.getText().toString().trim();
                String pkg = TextUtils2.textOf(packageInput);
                if (slug.isEmpty() || pkg.isEmpty()) {
                    Toast.makeText(openApiActivity, "请填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCallback callback = new ActivityCallback(openApiActivity, slugInput, packageInput, 4);
                    try {
                        // Any exception while building the body or request is passed to
                        // callback.onResponse with code -1 and the exception message, so the
                        // screen has a single failure path.
                        String bodyStr = new JSONObject().put("slug", slug).put("packageName", pkg).toString();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr);
                        // When no session cookie is stored, an empty Cookie header is sent and the
                        // request still goes out.
                        ApiClient.enqueueRequest(new Request.Builder().url(ApiClient.base + "/api/admin/openapi").post(body).header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").build(), callback);
                    } catch (Exception e) {
                        callback.onResponse(-1, e.getMessage(), false);
                    }
                }
            }
            case 7 -> {
                RequestsActivity spinner = (RequestsActivity)this.target;
                String[] extraCategories = (String[])this.data;
                TextView textView = (TextView)this.extra;
                ArrayList<String> cats = ApiClient.getCategories();
                String[] categories;
                // If the stored category list is empty, five fixed default categories are offered
                // instead.
                if (cats.isEmpty()) {
                    categories = new String[]{"工具", "游戏", "社交", "阅读", "其他"};
                } else {
                    categories = cats.toArray(new String[0]);
                }
                // The picked item goes to AppActionClickListener in mode 7, along with the extra
                // categories, the exact array shown in the dialog and the TextView.
                new AlertDialog.Builder(spinner).setTitle("选择软件类型").setItems(categories, new AppActionClickListener(extraCategories, categories, textView, 7)).show();
            }
            default -> {
                UpdateCheckActivity activity = (UpdateCheckActivity)this.target;
                String appName = (String)this.data;
                // A null or empty description is replaced by placeholder text before the dialog is
                // shown.
                String desc = (String)this.extra;
                new AlertDialog.Builder(activity)
                        .setTitle(appName)
                        .setMessage(desc != null && !desc.isEmpty() ? desc : "暂无介绍")
                        .setPositiveButton("关闭", null)
                        .show();
            }
        }

    }

    /**
     * Shortcut for the click-counter behaviour: it stores the dialog in data and the Runnable
     * holder in extra, matching the casts in case 4.
     */
    public ActionClickListener(int[] clickCount, Runnable[] onClick, Dialog dialog) {
        this.action = 4;
        this.target = clickCount;
        this.extra = onClick;
        this.data = dialog;
    }
}
