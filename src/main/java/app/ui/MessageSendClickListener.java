/*
 * Builds and posts an admin message when the confirm button of the send dialog is clicked. It
 * takes the chosen type through typeIndexes[0] and turns optional local start and end times into
 * UTC ISO strings. It also collects the title, body and a daily popup count. The JSON is posted
 * with the session cookie to the admin messages endpoint, and the response or an exception message
 * goes to MessageAdminCallback in mode 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bralelix.client.MessageAdminActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import util.TextUtils2;

/**
 * 发送消息对话框的确定按钮：组装消息 JSON 并提交到管理接口。
 */
public final class MessageSendClickListener implements DialogInterface.OnClickListener {
    public final MessageAdminActivity activity;
    public final String[] types;
    /**
     * Only element 0 is read, and only at click time, so a value written into it after
     * construction is the one used.
     */
    public final int[] typeIndexes;
    public final EditText startInput;
    public final EditText endInput;
    public final EditText titleInput;
    public final EditText bodyInput;
    public final EditText popupInput;

    public MessageSendClickListener(MessageAdminActivity activity, String[] types, int[] typeIndexes,
                                    EditText startInput, EditText endInput, EditText titleInput,
                                    EditText bodyInput, EditText popupInput) {
        this.activity = activity;
        this.types = types;
        this.typeIndexes = typeIndexes;
        this.startInput = startInput;
        this.endInput = endInput;
        this.titleInput = titleInput;
        this.bodyInput = bodyInput;
        this.popupInput = popupInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText startInput = this.startInput;
        EditText endInput = this.endInput;
        String type = types[typeIndexes[0]];
        String startAt = null;
        String endAt = null;
        // Input is parsed in the device's default time zone and printed in UTC. For example, 08:00
        // typed on a UTC+8 device becomes 00:00 of the same day with a Z suffix.
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String s = startInput.getText().toString().trim();
            String e = endInput.getText().toString().trim();
            if (!s.isEmpty()) startAt = isoUtcFormat.format(dateInputFormat.parse(s));
            if (!e.isEmpty()) endAt = isoUtcFormat.format(dateInputFormat.parse(e));
        } catch (Exception ignored) {}

        String title = TextUtils2.textOf(titleInput);
        String content = TextUtils2.textOf(bodyInput);
        String popupDaily = TextUtils2.textOf(popupInput);
        MessageAdminCallback cb = new MessageAdminCallback(activity, 1);
        okhttp3.OkHttpClient client = ApiClient.httpClient;
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("title", title);
            json.put("body", content);
            // popupDaily is sent only for type "popup". A non-numeric value makes parseInt throw,
            // which reaches the catch below and reports failure without sending anything.
            if ("popup".equals(type) && popupDaily != null && !popupDaily.isEmpty()) json.put("popupDaily", Integer.parseInt(popupDaily));
            if (startAt != null && !startAt.isEmpty()) json.put("startAt", startAt);
            if (endAt != null && !endAt.isEmpty()) json.put("endAt", endAt);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            Request req = new Request.Builder()
                .url(ApiClient.base + "/api/admin/messages")
                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                .post(body).build();
            ApiClient.enqueueRequest(req, cb);
        } catch (Exception ex) { cb.onResponse(0, ex.getMessage(), false); }
    }
}
