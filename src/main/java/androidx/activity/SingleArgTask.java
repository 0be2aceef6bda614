/*
 * Runs one of several small jobs chosen by sel, with arg cast to the type that job expects:
 * prompting for storage access, marking messages read, counting available updates, opening or
 * reloading the requests screen, or clearing the sign-in area. A sel and arg that don't match end
 * in a ClassCastException. Most jobs touch views or start activities and so belong on the UI
 * thread. Sel 15 instead makes a blocking network call and posts its result back to the UI thread
 * itself.
 */
package androidx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UpdateCheckActivity;

import java.util.List;

import app.ui.ActionTextWatcher;
import app.ui.ApiClient;
import app.ui.ApkDownloadTask;
import app.ui.CheckUpdateButtonRunnable;
import app.ui.MineFragment;
import app.ui.PermissionDialogListener;
import app.ui.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app's own Runnable; sel picks the job and arg is what that job works on. */
public final class SingleArgTask implements Runnable {
    /**
     * Fixed at construction; any value other than 11 to 17 takes the default branch.
     */
    public final int sel;
    public final Object arg;

    public SingleArgTask(int sel, Object arg) {
        this.sel = sel;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (sel) {
            case 11: {
                // The download was refused storage access: offer the all-files access settings.
                ApkDownloadTask task = (ApkDownloadTask) arg;
                // The dialog uses the download task's context. Its positive button hands the task
                // to PermissionDialogListener with kind 1, while 取消 only closes the dialog.
                new AlertDialog.Builder(task.context).setTitle("需要存储权限")
                        .setMessage("下载更新需要访问存储，请允许本应用管理所有文件后重试。")
                        .setPositiveButton("去设置", new PermissionDialogListener(task, 1))
                        .setNegativeButton("取消", null).show();
                break;
            }
            // Each id is turned into a string first, so numeric ids from JSON work too; an empty
            // list marks nothing.
            case 12:
                // The follow updates were seen.
                for (Object id : (List) arg) ApiClient.markMessageRead(String.valueOf(id), false);
                break;
            case 13:
                // The announcement was read.
                ApiClient.markMessageRead((String) arg, false);
                break;
            // A message object without an id gives optString's empty string as the id.
            case 14:
                // The claim result was seen.
                ApiClient.markMessageRead(((JSONObject) arg).optString("id"), false);
                break;
            // This job blocks on an HTTP call, so it has to be run off the UI thread.
            case 15:
                countUpdates((MineFragment) arg);
                break;
            case 16: {
                ProfileActivity activity = (ProfileActivity) arg;
                activity.startActivity(new Intent(activity, RequestsActivity.class));
                break;
            }
            case 17:
                ((RequestsActivity) ((ActionTextWatcher) arg).activity).loadRequests();
                break;
            // Reached by every sel not handled above.
            default:
                // The sign-in apps could not be listed: the login page shows none.
                ((LinearLayout) ((ResultCallback) arg).extra).removeAllViews();
                break;
        }
    }

    /** Asks the backend which installed apps have a newer build and shows their count on Mine. */
    private static void countUpdates(MineFragment fragment) {
        android.content.Context context = fragment.getContext();
        // A fragment that is no longer attached has no context, and nothing is sent then.
        if (context == null) return;
        try {
            PackageManager pm = context.getPackageManager();
            JSONArray installed = new JSONArray();
            // Every installed package goes into the request as pkg and build, where build is its
            // long version code.
            for (PackageInfo pi : pm.getInstalledPackages(0)) {
                installed.put(new JSONObject().put("pkg", pi.packageName).put("build", pi.getLongVersionCode()));
            }
            okhttp3.Request request = new okhttp3.Request.Builder().url(ApiClient.base + "/api/check-updates")
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
                            new JSONObject().put("installed", installed).toString())).build();
            // execute() waits for the answer. Any failure from here on, whether network or JSON,
            // falls into the catch below and leaves the shown count as it was.
            okhttp3.Response response = ApiClient.httpClient.newCall(request).execute();
            // The body is read as a string before the response is closed. A missing body becomes
            // "", which new JSONArray rejects, so nothing is shown.
            String body = response.body() != null ? response.body().string() : "";
            response.close();
            int count = 0;
            JSONArray items = new JSONArray(body);
            // Counts the returned packages the user hasn't chosen to ignore: three returned with
            // one of them ignored gives 2.
            for (int i = 0; i < items.length(); i++) {
                if (!UpdateCheckActivity.isUpdateIgnored(context, items.getJSONObject(i).optString("packageName"))) count++;
            }
            // The count reaches the view only through the UI thread, and only while the fragment
            // still has an activity.
            if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new CheckUpdateButtonRunnable(fragment, count, 0));
        } catch (Exception ignored) {
        }
    }
}
