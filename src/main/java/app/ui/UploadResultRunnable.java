/*
 * Applies two kinds of server results to the upload screen on the UI thread. Mode 0 handles a
 * title lookup and fills the name field. Any other mode reports whether the published app was
 * linked to a request thread, and finishes the activity either way.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.UploadAppActivity;

import org.json.JSONObject;

public final class UploadResultRunnable implements Runnable {
    public final int mode;
    public final UploadAppActivity activity;
    public final boolean success;
    public final String response;

    public UploadResultRunnable(UploadAppActivity uploadAppActivity, boolean z, String str, int i) {
        mode = i;
        activity = uploadAppActivity;
        success = z;
        response = str;
    }

    @Override
    public final void run() {
        Toast toast;
        int i = mode;
        String obj = "";
        String str = response;
        UploadAppActivity uploadAppActivity = activity;
        switch (i) {
            case 0:
                // 获取标题结果
                uploadAppActivity.fetchTitleButton.setEnabled(true);
                uploadAppActivity.fetchTitleButton.setText("获取标题");
                if (success) {
                    try {
                        String title = new JSONObject(str).optString("title", "");
                        // A JSON object with no title, or an empty one, gets the not-found toast,
                        // and the name field keeps its text.
                        if (title.isEmpty()) {
                            toast = Toast.makeText(uploadAppActivity, "未获取到标题", Toast.LENGTH_SHORT);
                        } else {
                            uploadAppActivity.nameInput.setText(title);
                            toast = Toast.makeText(uploadAppActivity, "已填入: " + title, Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        return;
                    } catch (Exception unused) {
                        Toast.makeText(uploadAppActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // A null body appears as the word null after the prefix.
                    Toast.makeText(uploadAppActivity, "获取失败: " + str, Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                // 回应需求帖结果
                if (success) {
                    StringBuilder append = new StringBuilder("「");
                    // An empty name field falls back to a generic label inside the brackets.
                    String name = util.TextUtils2.textOf(uploadAppActivity.nameInput);
                    Toast.makeText(uploadAppActivity, append.append(name.isEmpty() ? "应用" : name).append("」已回应到需求帖").toString(), Toast.LENGTH_LONG).show();
                    uploadAppActivity.finish();
                    return;
                } else {
                    if (str != null) {
                        obj = str;
                    }
                    // Long errors are cut to 80 characters; for example, a 200-character body
                    // shows only its first 80.
                    if (obj.length() > 80) {
                        obj = obj.substring(0, 80);
                    }
                    Toast.makeText(uploadAppActivity, "回应失败: " + obj + "，应用已发布，可到帖内手动回应", Toast.LENGTH_LONG).show();
                    // The activity closes on failure too, since the message tells the user the app
                    // is already published.
                    uploadAppActivity.finish();
                    return;
                }
        }
    }
}
