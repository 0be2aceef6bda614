/*
 * Runs one of four jobs chosen by sel, on three untyped arguments whose meaning changes with sel.
 * The jobs are reloading the About screen's donation list, queuing an APK download, opening a
 * sign-in link in another app, and collecting the user-installed apps for the upload picker. The
 * picker job queries the package manager and then hands its lists to the UI thread, so it is meant
 * to run in the background.
 */
package androidx.emoji2.text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.DownloadService;
import com.bralelix.client.UploadAppActivity;

import java.util.ArrayList;
import java.util.List;

import app.network.ActivityCallback;
import app.ui.ApiClient;
import app.ui.AppInfo;
import app.ui.AppVersion;
import app.ui.DeferredUiTask;

/** The app's own Runnable with three arguments; sel picks the job. */
public final class TripleArgTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int sel;

    public TripleArgTask(Object first, Object second, Object third, int sel) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.sel = sel;
    }

    @Override
    public void run() {
        switch (sel) {
            case 4: {
                // (Re)loads the donation list of the About screen's manager dialog.
                AboutActivity about = (AboutActivity) first;
                ((LinearLayout) second).removeAllViews();
                // The layout was emptied just above, so a reload doesn't add to the old rows. The
                // callback gets the screen, third and the emptied layout, with kind 1.
                ApiClient.getByPath("/api/donations", new ActivityCallback(about, third, second, 1));
                break;
            }
            case 5: {
                // Queues the download of one version from its detail page.
                Activity activity = (Activity) first;
                AppVersion version = (AppVersion) second;
                AppInfo app = (AppInfo) third;
                // The file name and title come from the app name and version: name Foo with
                // version 1.2 gives Foo-v1.2.apk and Foo v1.2. A false result means the download
                // was not newly queued, and the toast below tells the two cases apart.
                boolean queued = DownloadService.enqueue(activity, ApiClient.base + "/api/download/" + version.id,
                        app.name + "-v" + version.version + ".apk", app.name + " v" + version.version, app.slug, null);
                Toast.makeText(activity, queued ? "已加入下载队列" : "已在下载队列中", Toast.LENGTH_SHORT).show();
                break;
            }
            // For this sel, first is the link and second is the activity that starts it.
            case 8:
                // Opens the other app's sign-in page.
                try {
                    ((Activity) second).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) first)));
                } catch (Exception e) {
                    // Any failure to start, such as no app handling the link, ends in this toast.
                    Toast.makeText((Activity) second, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            // Taken for every sel other than 4, 5 and 8.
            default: {
                // Lists the installed apps that the user installed, for the upload picker.
                UploadAppActivity activity = (UploadAppActivity) first;
                PackageManager pm = (PackageManager) second;
                List<PackageInfo> apps = new ArrayList<>();
                List<String> names = new ArrayList<>();
                List<String> keys = new ArrayList<>();
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    // Packages without application info, and any flagged as system apps, are left
                    // out.
                    if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                    String label = String.valueOf(info.applicationInfo.loadLabel(pm));
                    apps.add(info);
                    names.add(label);
                    // The search keys are lowercase, as the picker's filter expects.
                    keys.add((label + " " + info.packageName).toLowerCase());
                }
                // The three lists stay aligned by index, one entry per kept package. They go to
                // DeferredUiTask kind 1 on the UI thread, together with the progress dialog and
                // the package manager.
                activity.runOnUiThread(new DeferredUiTask(activity, (ProgressDialog) third, apps, names, keys, pm, 1));
                break;
            }
        }
    }
}
