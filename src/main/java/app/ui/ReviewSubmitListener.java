/*
 * Handles the two buttons of the review screen: mode 0 closes it, and any other mode checks the
 * input and posts the rating. A submission needs a score of at least 1. It also needs a non-empty
 * comment unless the user has already reviewed the app; otherwise a short toast says what is
 * missing. The request is sent asynchronously, and its outcome reaches a ReviewCallback through a
 * ResponseCallback2 adapter.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import util.TextUtils2;

import com.bralelix.client.ReviewActivity;
import com.raltenia.ysc.R;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

import org.json.JSONObject;

public final class ReviewSubmitListener implements View.OnClickListener {
    public final int mode;
    public final ReviewActivity activity;

    public ReviewSubmitListener(ReviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                break;
            default:
                if (this.activity.rating < 1) {
                    Toast.makeText(this.activity, "请先选择评分", Toast.LENGTH_SHORT).show();
                } else {
                    String comment = TextUtils2.textOf(((EditText) this.activity.findViewById(R.id.et_comment)));
                    if (this.activity.hasExistingReview || !comment.isEmpty()) {
                        String slug = this.activity.slug;
                        int loaded = this.activity.rating;
                        ReviewCallback res = new ReviewCallback(this.activity, 0);
                        OkHttpClient client = ApiClient.httpClient;
                        String jsonStr;
                        try {
                            // The body carries score and comment as JSON; for example, a 4-star
                            // rating with the text nice becomes {"score":4,"comment":"nice"}.
                            JSONObject json = new JSONObject().put("score", loaded).put("comment", comment == null ? "" : comment);
                            jsonStr = json.toString();
                        } catch (Exception e2) {
                            // A failure while building the JSON is reported to the same callback
                            // with code -1 and success false, so the caller handles it like a
                            // failed request.
                            res.onResponse(-1, e2.toString(), false);
                            return;
                        }
                        RequestBody body = RequestBody.create(jsonStr, MediaType.parse("application/json"));
                        Request.Builder requestBuilder = new Request.Builder().url(ApiClient.base + "/api/apps/" + slug + "/rating").post(body);
                        // The session cookie is attached only when one exists; otherwise the
                        // request goes out without it.
                        String cookie = ApiClient.getCookie();
                        if (cookie != null) {
                            requestBuilder.addHeader("Cookie", cookie);
                        }
                        Call call = ApiClient.httpClient.newCall(requestBuilder.build());
                        ResponseCallback2 adapter = new ResponseCallback2(res, 4);
                        ((RealCall) call).enqueue(adapter);
                    } else {
                        Toast.makeText(this.activity, "首次评价必须填写评价内容", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
