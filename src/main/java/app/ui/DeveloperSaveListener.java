/*
 * Handles a dialog button or item click, with the mode choosing one of five activity-specific
 * actions. The modes save a developer name, store a default open behaviour, insert a Markdown link
 * at the cursor, post a claim decision, save selected app tags, or act on a request menu entry.
 * The three untyped fields are cast per mode. The second constructor fixes mode 3 and takes its
 * arguments in a different order.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.AppManageActivity;
import com.bralelix.client.DefaultBehaviorActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.MessagesActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.RequestsActivity;

import util.TextUtils2;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class DeveloperSaveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments map positionally onto first, second and third, and each mode casts them to the
     * types it expects.
     */
    public DeveloperSaveListener(Activity activity, Object first, Object second, Object third, int i) {
        this.mode = i;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        Activity activity = this.activity;
        switch (mode) {
            case 0: {
                AppManageActivity self = (AppManageActivity) activity;
                EditText editDeveloper = (EditText) first;
                CheckBox devSwitch = (CheckBox) second;
                JSONObject sourceApp = (JSONObject) third;
                String nw = editDeveloper.getText().toString().trim();
                // An empty trimmed name sends nothing and unchecks the developer switch instead.
                if (nw.isEmpty()) {
                    devSwitch.setChecked(false);
                    return;
                }
                String appId = sourceApp.optString("id");
                // The trimmed name is sent with the "dev_on" action, and ManageResultCallback in
                // mode 2 receives the result.
                ApiClient.manageApp(appId, "dev_on", nw,
                        new ManageResultCallback(self, 2));
                break;
            }
            case 1: {
                DefaultBehaviorActivity self = (DefaultBehaviorActivity) activity;
                String[] valRef = (String[]) first;
                SharedPreferences preferences = (SharedPreferences) second;
                Button actionBtn = (Button) third;
                // Here i is the clicked item index: 1 gives "upload", 2 gives "install", and any
                // other value gives "ask". The value is written to valRef[0] for the caller,
                // persisted under "open_default", and used to relabel the button.
                valRef[0] = i == 1 ? "upload" : i == 2 ? "install" : "ask";
                preferences.edit().putString("open_default", valRef[0]).apply();
                DefaultBehaviorActivity.actionLabel(actionBtn, valRef[0]);
                return;
            }
            case 2: {
                MessageAdminActivity self = (MessageAdminActivity) activity;
                EditText inputTitle = (EditText) first;
                EditText inputUrl = (EditText) second;
                EditText contentInput = (EditText) third;
                String txt = inputTitle.getText().toString().trim();
                String url = TextUtils2.textOf(inputUrl);
                // The name and address must both be non-empty.
                if (txt.isEmpty() || url.isEmpty()) {
                    Toast.makeText(self, "名称和地址都不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The scheme check is a case-sensitive prefix test.
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    Toast.makeText(self, "地址需以 http:// 或 https:// 开头", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name T and an address U produce the Markdown text "[T](U)".
                String linkMd = "[" + txt + "](" + url + ")";
                // A negative or out-of-range selection end falls back to the text end, so the link
                // is appended. For example, text "ab" with the cursor at 1 becomes "a" + link +
                // "b", and the cursor lands right after the link.
                int cursor = contentInput.getSelectionEnd();
                String fullText = contentInput.getText().toString();
                if (cursor < 0 || cursor > fullText.length())
                    cursor = fullText.length();
                String before = fullText.substring(0, cursor);
                String after = fullText.substring(cursor);
                contentInput.setText(before + linkMd + after);
                contentInput.setSelection(cursor + linkMd.length());
                Toast.makeText(self, "已插入到光标处，可继续移动位置", Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                MessagesActivity self = (MessagesActivity) activity;
                EditText replyInput = (EditText) first;
                JSONObject claimItem = (JSONObject) third;
                // The second field carries the action string sent as "action"; a reason is added
                // only when the reply is non-empty.
                String status = (String) second;
                String msg = replyInput.getText().toString().trim();
                String claimId = claimItem.optString("id");
                MessagesResultCallback callback =
                        new MessagesResultCallback(self, 4);
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("action", status);
                    if (msg != null && !msg.isEmpty()) payload.put("reason", msg);
                    // newGetRequest only supplies the builder for this URL; .post turns it into a
                    // JSON POST, and an absent cookie is sent as an empty header value.
                    String urlStr = ApiClient.base + "/api/claims/" + claimId;
                    ApiClient.enqueueRequest(ApiClient.newGetRequest(urlStr)
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                            .post(RequestBody.create(payload.toString(),
                                    MediaType.parse("application/json")))
                            .build(), callback);
                } catch (Exception ex) {
                    // A failure while building the request goes to the same callback as code -1
                    // with success false, so the UI handles it in one place.
                    callback.onResponse(-1, ex.toString(), false);
                }
                break;
            }
            case 4: {
                MyAppsActivity self = (MyAppsActivity) activity;
                boolean[] checked = (boolean[]) first;
                String[] choices = (String[]) second;
                JSONObject editingApp = (JSONObject) third;
                StringBuilder builder = new StringBuilder();
                // This joins the part before the first ":" of each checked choice. For example,
                // choices "a:Alpha" and "b:Beta", both checked, give "a,b". checked and choices
                // must line up by index.
                for (int iPos = 0; iPos < checked.length; iPos++) {
                    if (checked[iPos]) {
                        if (builder.length() > 0) builder.append(",");
                        builder.append(choices[iPos].split(":")[0]);
                    }
                }
                String selected = builder.toString();
                String appId = editingApp.optString("id");
                String title = editingApp.optString("name");
                String descText = editingApp.optString("description");
                String oldCategory = editingApp.optString("category");
                // The other app fields are re-sent from editingApp with defaults ("[]" platforms,
                // published and download both true), so the update changes only the selected tags.
                String oldPlatforms = editingApp.optString("platforms", "[]");
                boolean visible = editingApp.optBoolean("published", true);
                boolean downloadFlag = editingApp.optBoolean("downloadEnabled", true);
                ApiClient.updateApp(appId, title, descText, oldCategory, oldPlatforms, visible,
                        downloadFlag, selected, null,
                        new MyAppsResultHandler(self, 2));
                break;
            }
            default: {
                RequestsActivity self = (RequestsActivity) activity;
                ArrayList acts = (ArrayList) first;
                String reqId = (String) second;
                JSONObject reqItem = (JSONObject) third;
                // The clicked index selects a label from acts, and actions are matched by that
                // label text. A label that matches none of the three does nothing.
                String chosen = (String) acts.get(i);
                if ("回应需求".equals(chosen)) {
                    self.loadMyApps(reqId);
                } else if ("编辑需求".equals(chosen)) {
                    String contentVal = reqItem.optString("content");
                    String typeVal = reqItem.optString("category");
                    self.showRequestDialog(reqId, contentVal, typeVal);
                } else if ("删除需求".equals(chosen)) {
                    // Deletion goes through a confirmation dialog, and only its positive button
                    // runs RequestClickListener in mode 0.
                    new AlertDialog.Builder(self)
                            .setTitle("删除需求")
                            .setMessage("删除后回应记录一并清除，但已分享到商店的应用不受影响。确定删除？")
                            .setPositiveButton("删除", new RequestClickListener(self, reqId, 0))
                            .setNegativeButton("取消", null)
                            .show();
                }
                return;
            }
        }
    }

    /**
     * Mode-3 shortcut, in which third is passed before second.
     */
    public DeveloperSaveListener(MessagesActivity activity, EditText first, JSONObject third, String second) {
        this.mode = 3;
        this.activity = activity;
        this.first = first;
        this.third = third;
        this.second = second;
    }
}
