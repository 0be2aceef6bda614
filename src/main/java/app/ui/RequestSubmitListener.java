/*
 * Handles the confirm button of RequestsActivity dialogs; which constructor was used sets kind.
 * Kind 0 checks the text and category, shows a blocking progress dialog, and then POSTs a new
 * request or PATCHes an existing one by slug, with the result going to RequestResultCallback. Kind
 * 1 sends a reply to request slug with the picked app through postRequestReply and
 * RequestsCallback kind 3. Only the first slot of categories is read, and null there counts as
 * nothing chosen.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;

import org.json.JSONObject;

/** Submits a new or edited request (kind 0) or a reply to a request (kind 1). */
public final class RequestSubmitListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final RequestsActivity activity;
    public final String[] categories;
    public final String slug;
    public final EditText input;

    /**
     * Putting categories before input selects kind 1, the reply path.
     */
    public RequestSubmitListener(RequestsActivity activity, String[] categories, String slug, EditText input) {
        this.kind = 1;
        this.activity = activity;
        this.categories = categories;
        this.slug = slug;
        this.input = input;
    }

    /**
     * Putting input before categories selects kind 0, the create-or-edit path.
     */
    public RequestSubmitListener(RequestsActivity activity, EditText input, String[] categories, String slug) {
        this.kind = 0;
        this.activity = activity;
        this.input = input;
        this.categories = categories;
        this.slug = slug;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (kind) {
            case 0:
                final RequestsActivity activity = this.activity;
                final String[] categories = this.categories;
                final String slug = this.slug;

                // Despite its name, reqId is the trimmed request text; input that is only
                // whitespace counts as empty.
                String reqId = input.getText().toString().trim();

                // Both checks run before the progress dialog is created, so a rejected submit
                // leaves nothing to dismiss.
                if (reqId.isEmpty() || categories[0] == null) {
                    Toast.makeText(activity, "请填写需求并选择类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is indeterminate and not cancelable by the user; it is handed to each
                // RequestResultCallback below.
                ProgressDialog progress = ProgressDialog.show(activity, null, "提交中…", true, false);
                // A null slug means a new request; callback kind 0 marks a create and kind 1 marks
                // an edit.
                if (slug == null) {
                    RequestResultCallback callback = new RequestResultCallback(activity, progress, 0);
                    try {
                        JSONObject payload = new JSONObject();
                        // Both paths send the same payload, {"content": text, "category":
                        // categories[0]}.
                        payload.put("content", reqId);
                        payload.put("category", categories[0]);
                        ApiClient.enqueueRequest(new okhttp3.Request.Builder().url(ApiClient.base + "/api/requests")
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .post(okhttp3.RequestBody.create(payload.toString(),
                                        okhttp3.MediaType.parse("application/json"))).build(), callback);
                    } catch (Exception e) {
                        // If building the request throws, the callback still gets a result (code
                        // 0, "构造失败", success false), so it sees the failure just like an HTTP
                        // error.
                        callback.onResponse(0, "构造失败", false);
                    }
                } else {
                    RequestResultCallback callback = new RequestResultCallback(activity, progress, 1);
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("content", reqId);
                        payload.put("category", categories[0]);
                        // The slug is appended directly to the path, e.g. slug "abc" targets base
                        // + "/api/requests/abc", and the request uses PATCH instead of POST.
                        ApiClient.enqueueRequest(new okhttp3.Request.Builder().url(ApiClient.base + "/api/requests/".concat(slug))
                                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                                .patch(okhttp3.RequestBody.create(payload.toString(),
                                        okhttp3.MediaType.parse("application/json"))).build(), callback);
                    } catch (Exception e) {
                        callback.onResponse(0, "构造失败", false);
                    }
                }
                break;
            default:
                final RequestsActivity activity2 = this.activity;
                final String[] categories2 = this.categories;
                final String slug2 = this.slug;
                final EditText input2 = this.input;

                // On the reply path, categories[0] holds the chosen app rather than a category;
                // null means none was picked.
                if (categories2[0] == null) {
                    Toast.makeText(activity2, "请先选择应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike kind 0, no progress dialog is shown and the reply text is not checked for
                // emptiness here.
                String replyText = util.TextUtils2.textOf(input2);
                ApiClient.postRequestReply(slug2, categories2[0], replyText, new RequestsCallback(activity2, 3));
        }
    }
}
