/*
 * Handles dialog buttons on the main screen, where value means something different for each
 * action. Action 0 opens the detail screen for the app that value names. Action 1 downloads the
 * newest version listed in the activity's version JSON and uses value in the saved file name. Any
 * other action opens value as a link in a browser.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MainActivity;

import org.json.JSONObject;

// MainActivity
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final String value;

    public MainDialogClickListener(MainActivity mainActivity, String str, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.value = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                this.activity.startActivity(AppDetailActivity.createIntent(this.activity, this.value));
                return;
            case 1:
                String str = "";
                try {
                    // The id is read from the first entry of the versions array; missing or
                    // malformed JSON leaves it empty, and a toast is shown instead of downloading.
                    str = new JSONObject(this.activity.versionJson).getJSONArray("versions").getJSONObject(0).optString("id");
                } catch (Exception unused) {
                }
                if (str.isEmpty()) {
                    Toast.makeText(this.activity, "更新信息异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, an id of 42 and a value of 2.1 request base plus /api/download/42
                // and save it under a name ending in -v2.1.apk.
                new ApkDownloadTask(this.activity).execute(ApiClient.base + "/api/download/".concat(str), util.TextUtils2.concat("应用商店-v", this.value, ".apk"));
                return;
            default:
                String value = this.value;
                // A null or empty link shows a toast pointing the user to the download instead.
                if (value == null || value.isEmpty()) {
                    Toast.makeText(this.activity, "链接异常，请使用下载", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // startActivity throws when no app can handle the VIEW intent; the catch shows
                    // a toast instead.
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.value)));
                    return;
                } catch (Exception unused2) {
                    Toast.makeText(this.activity, "无法打开浏览器", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
