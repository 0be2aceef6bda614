/*
 * Runs once a request-related load has finished and builds a dialog from the returned JSON. Mode 0
 * shows one request's details and shared replies. Any other mode turns the user's app list into a
 * reply form. A false success flag shows a toast and builds nothing. Any parse or lookup exception
 * is caught and reported as "数据异常".
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestDialogTask implements Runnable {
    public final int mode;
    public final RequestsActivity activity;
    public final boolean success;
    public final String payload;
    public final String requestId;

    /**
     * The parameter order (mode, activity, payload, requestId, success) differs from the order the
     * fields are declared in.
     */
    public RequestDialogTask(int i, RequestsActivity activity, String payload, String requestId, boolean z) {
        this.mode = i;
        this.activity = activity;
        this.success = z;
        this.payload = payload;
        this.requestId = requestId;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                RequestsActivity self = this.activity;
                boolean success = this.success;
                String payload = this.payload;
                String reqId = this.requestId;

                if (!success) {
                    Toast.makeText(self, "加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject requestDetail = new JSONObject(payload);
                    LinearLayout content = new LinearLayout(self);
                    content.setOrientation(LinearLayout.VERTICAL);
                    // Padding is 20dp in pixels; for example, density 2.0 gives 40px, and half or
                    // a third of that spaces the inner rows.
                    int p = (int) (20 * self.getResources().getDisplayMetrics().density);
                    content.setPadding(p, p, p, 0);

                    TextView reqContent = new TextView(self);
                    reqContent.setText(requestDetail.optString("content"));
                    reqContent.setTextSize(15);
                    content.addView(reqContent);

                    TextView reqAuthor = new TextView(self);
                    reqAuthor.setText(requestDetail.optString("userName") + " · " + requestDetail.optString("category"));
                    reqAuthor.setTextColor(0xFF666666);
                    reqAuthor.setPadding(0, p / 2, 0, p / 2);
                    // The author line is clickable only outside guest mode.
                    if (!ApiClient.guestMode)
                        reqAuthor.setOnClickListener(new ClickDispatcher(self, 21, requestDetail));
                    content.addView(reqAuthor);

                    TextView repliesHeader = new TextView(self);
                    // A missing "replies" array makes length() fail here, which ends in the catch
                    // below.
                    repliesHeader.setText("分享的应用（" + requestDetail.optJSONArray("replies").length() + "）");
                    repliesHeader.setTypeface(null, Typeface.BOLD);
                    repliesHeader.setPadding(0, 0, 0, p / 3);
                    content.addView(repliesHeader);

                    JSONArray replies = requestDetail.optJSONArray("replies");
                    for (int i = 0; i < replies.length(); i++) {
                        JSONObject reply = replies.getJSONObject(i);
                        TextView replyText = new TextView(self);
                        // The note line appears only when the note is non-empty.
                        replyText.setText("◆ " + reply.optString("appName")
                                + (reply.optString("note").isEmpty() ? "" : "\n   " + reply.optString("note"))
                                + "\n   分享人：" + reply.optString("userName"));
                        replyText.setPadding(0, 0, 0, p / 2);
                        final String slug = reply.optString("appSlug");
                        final String uid = reply.optString("userId");
                        // A tap passes the app slug to RequestsClickListener in mode 1; a long
                        // press passes the sharer's user id to ActionLongClickListener in mode 5.
                        replyText.setOnClickListener(new RequestsClickListener(self, slug, 1));
                        replyText.setOnLongClickListener(new ActionLongClickListener(self, 5, uid));
                        content.addView(replyText);
                    }

                    AlertDialog dlg = new AlertDialog.Builder(self).setTitle("求软详情")
                            .setView(content)
                            .setPositiveButton("关闭", null)
                            .setNeutralButton("回应需求", new RequestClickListener(self, reqId, 1))
                            .show();
                } catch (Exception e) {
                    Toast.makeText(self, "数据异常", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                String reqId2 = this.requestId;
                String data = this.payload;
                RequestsActivity self2 = this.activity;

                if (!this.success) {
                    Toast.makeText(self2, "获取应用列表失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONArray apps;
                    // Two payload shapes are accepted: a bare array, or an object whose "list"
                    // array, or failing that "apps" array, holds the apps.
                    String trimmed = data.trim();
                    if (trimmed.startsWith("["))
                        apps = new JSONArray(trimmed);
                    else {
                        JSONObject wrapper = new JSONObject(trimmed);
                        apps = wrapper.optJSONArray("list");
                        if (apps == null) apps = wrapper.optJSONArray("apps");
                    }
                    // A missing or empty list shows a long toast and opens no form.
                    if (apps == null || apps.length() == 0) {
                        Toast.makeText(self2, "你还没有在商店分享过应用，请先上传", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String[] slugs = new String[apps.length()];
                    String[] labels = new String[apps.length()];
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.getJSONObject(i);
                        String slug = app.optString("slug");
                        // An app without a name is labelled by its slug.
                        String name = app.optString("name", slug);
                        slugs[i] = slug;
                        labels[i] = name;
                    }

                    // FormClickListener fills this one-element holder when an app is picked, and
                    // RequestSubmitListener reads it on submit. It stays null if nothing is
                    // picked.
                    final String[] selectedSlug = new String[1];
                    LinearLayout formPanel = new LinearLayout(self2);
                    formPanel.setOrientation(LinearLayout.VERTICAL);
                    int pad = (int) (20 * self2.getResources().getDisplayMetrics().density);
                    formPanel.setPadding(pad, pad / 2, pad, 0);

                    TextView uploadLink = new TextView(self2);
                    uploadLink.setText("本地上传 APK 回应（自动归入本帖分类）");
                    uploadLink.setTextColor(0xFF1565C0);
                    uploadLink.setPadding(0, 0, 0, pad / 2);
                    uploadLink.setOnClickListener(new RequestsClickListener(self2, reqId2, 2));
                    formPanel.addView(uploadLink);

                    TextView selectHint = new TextView(self2);
                    selectHint.setText("点击选择要分享的应用");
                    selectHint.setPadding(0, 0, 0, pad / 2);
                    formPanel.addView(selectHint);

                    EditText notePad = new EditText(self2);
                    notePad.setHint("写段介绍：这个应用怎么满足 TA 的需求");
                    notePad.setMinLines(2);
                    formPanel.addView(notePad);

                    selectHint.setOnClickListener(new FormClickListener(self2, labels, slugs, selectedSlug, selectHint, 1));

                    new AlertDialog.Builder(self2).setTitle("回应需求")
                            .setView(formPanel)
                            .setPositiveButton("提交回应", new RequestSubmitListener(self2, selectedSlug, reqId2, notePad))
                            .setNegativeButton("取消", null)
                            .show();
                } catch (Exception e) {
                    Toast.makeText(self2, "数据异常", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
