/*
 * Renders one server response into MessagesActivity's listContainer on the UI thread;
 * MessagesResultCallback creates it with a mode. Every mode first clears the container. On failure
 * it shows a toast; on success it parses the JSON body and adds one view per entry, or a single
 * placeholder when the list is empty. A parse error shows a toast, and rows added before the error
 * remain.
 */
package app.ui;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import results.DownloadResult;

import com.bralelix.client.MessagesActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageListRunnable implements Runnable {

    public final int mode;
    public final MessagesActivity activity;
    /**
     * success is the request outcome; body is the raw response text that gets parsed.
     */
    public final boolean success;
    public final String body;

    public MessageListRunnable(MessagesActivity activity, boolean success, String body, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.success = success;
        this.body = body;
    }

    @Override
    public final void run() {
        JSONArray jSONArray;
        JSONObject jSONObject;
        int i;
        TextView textView;
        switch (this.mode) {
            case 0:
                // Clearing before the success check means a failed load leaves an empty list
                // rather than stale rows.
                this.activity.listContainer.removeAllViews();
                if (!this.success) {
                    Toast.makeText(this.activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // Mode 0 reads the "list" array and builds each row with
                        // buildNotificationView.
                        jSONArray = new JSONObject(this.body).getJSONArray("list");
                        if (jSONArray.length() == 0) {
                            textView = new TextView(this.activity);
                            textView.setText("\u6682\u65e0\u6d88\u606f");
                            textView.setGravity(Gravity.CENTER);
                            this.activity.listContainer.addView(textView);
                            return;
                        }
                        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                            this.activity.listContainer.addView(this.activity.buildNotificationView(jSONArray.getJSONObject(i2)));
                        }
                        return;
                    } catch (Exception e) {
                        Toast.makeText(this.activity, "\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            case 1:
                this.activity.listContainer.removeAllViews();
                if (!this.success) {
                    Toast.makeText(this.activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // Mode 1 reads the "items" array and builds each row with buildReviewView.
                        jSONArray = new JSONObject(this.body).getJSONArray("items");
                        if (jSONArray.length() != 0) {
                            for (int i4 = 0; i4 < jSONArray.length(); i4++) {
                                this.activity.listContainer.addView(this.activity.buildReviewView(jSONArray.getJSONObject(i4)));
                            }
                            // Only after a non-empty review list are notifications fetched again,
                            // through DownloadResult mode 8. The empty path skips this fetch.
                            ApiClient.getNotifications(new DownloadResult(8));
                            return;
                        } else {
                            textView = new TextView(this.activity);
                            textView.setText("\u6682\u65e0\u5ba1\u6838\u6d88\u606f");
                            textView.setGravity(Gravity.CENTER);
                            this.activity.listContainer.addView(textView);
                            return;
                        }
                    } catch (Exception e2) {
                        Toast.makeText(this.activity, "\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            default:
                this.activity.listContainer.removeAllViews();
                if (!this.success) {
                    Toast.makeText(this.activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // The default mode builds the claim rows itself from the "list" array.
                        JSONArray jSONArray2 = new JSONObject(this.body).getJSONArray("list");
                        if (jSONArray2.length() == 0) {
                            TextView textView2 = new TextView(this.activity);
                            textView2.setText("\u6682\u65e0\u7533\u9886");
                            textView2.setPadding(32, 32, 32, 32);
                            this.activity.listContainer.addView(textView2);
                            return;
                        }
                        for (i = 0; i < jSONArray2.length(); i++) {
                            jSONObject = jSONArray2.getJSONObject(i);
                            LinearLayout linearLayout = new LinearLayout(this.activity);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setPadding(32, 28, 32, 28);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            // The applicant name comes from the nested "user" object and is ""
                            // when that object or its name is missing.
                            String optString = jSONObject.optJSONObject("user") != null ? jSONObject.optJSONObject("user").optString("name", "") : "";
                            // "pending" and "approved" get their own labels. Every other status,
                            // including a missing one, keeps this first label. Example: "rejected"
                            // or "" gives the first label.
                            String s = "\u5df2\u62d2\u7edd";
                            if ("pending".equals(jSONObject.optString("status"))) {
                                s = "\u5f85\u5ba1\u6838";
                            } else if ("approved".equals(jSONObject.optString("status"))) {
                                s = "\u5df2\u901a\u8fc7";
                            }
                            // The title falls back to appSlug when appName is absent. The second
                            // line shows the applicant name and the status label.
                            String str = jSONObject.optString("appName", jSONObject.optString("appSlug")) + "\n\u7533\u8bf7\u4eba: " + optString + "  \u00b7  " + s;
                            textView = new TextView(this.activity);
                            textView.setText(str);
                            textView.setTextSize(14.0f);
                            // Width 0 with weight 1 lets the text take the remaining width and
                            // pushes the link label to the end. -2 is WRAP_CONTENT for the height.
                            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            textView = new TextView(this.activity);
                            textView.setText("\u67e5\u770b\u8be6\u60c5 >");
                            textView.setTextSize(12.0f);
                            textView.setTextColor(-14776091);
                            linearLayout.addView(textView);
                            // The whole row is clickable and hands this entry's JSON to
                            // MessageClickListener mode 0.
                            linearLayout.setOnClickListener(new MessageClickListener(this.activity, jSONObject, 0));
                            this.activity.listContainer.addView(linearLayout);
                        }
                        return;
                    } catch (Exception e3) {
                        Toast.makeText(this.activity, "\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
        }
    }
}
