/*
 * Handles a pick from a list on two screens, selected by tag, and casts the other constructor
 * arguments according to that tag. For RequestsActivity (tag 0), the picked entry is an index into
 * two parallel string arrays. A non-negative index hides the keyboard and posts a TaskRunnable to
 * the UI thread. For UploadAppActivity, the picked label is looked up in a list that runs parallel
 * to the installed packages. The match becomes the chosen APK and fills the form, and then the
 * picker dialog is closed.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UploadAppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.TextUtils2;
import app.network.ActivityCallback;

public final class PackagePickListener implements AdapterView.OnItemClickListener {

    public final int type;

    public final Activity activity;

    public final List items;

    public final Object primary;

    public final Object secondary;

    public final Object tertiary;

    public final Object[] extras;

    /**
     * Argument roles by tag. For tag 0, primary is the EditText, secondary an ActivityCallback,
     * and tertiary and extras are String arrays. Otherwise primary is the label list, secondary
     * the PackageInfo list, tertiary the PackageManager and extras a one-slot AlertDialog array.
     */
    public PackagePickListener(Activity activity, ArrayList arrayList, Object obj, Object obj2, Object obj3, Object[] objArr, int i) {
        this.type = i;
        this.activity = activity;
        this.items = arrayList;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
        this.extras = objArr;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int i = this.type;
        List list = this.items;
        Object[] objArr = this.extras;
        Object obj = this.tertiary;
        Object obj2 = this.secondary;
        Object obj3 = this.primary;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                RequestsActivity requestsActivity = (RequestsActivity) activity;
                EditText editText = (EditText) obj3;
                ActivityCallback activityCallback = (ActivityCallback) obj2;
                String[] strArr = (String[]) obj;
                String[] strArr2 = (String[]) objArr;
                // list entries map to indexes into the suggestion arrays; negative means none
                int intValue = ((Integer) list.get(position)).intValue();
                if (intValue >= 0) {
                    InputMethodManager inputMethodManager = (InputMethodManager) requestsActivity.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    RequestsActivity targetActivity = (RequestsActivity) activityCallback.owner;
                    // The TaskRunnable gets the callback's payload and label view plus the string
                    // at the picked index in each array, so both arrays must cover every
                    // non-negative index in the list.
                    targetActivity.runOnUiThread(new TaskRunnable((String[]) activityCallback.payload, strArr[intValue], (TextView) activityCallback.extra, strArr2[intValue], 1));
                    break;
                }
                break;
            default:
                UploadAppActivity uploadAppActivity = (UploadAppActivity) activity;
                List list2 = (List) obj3;
                List list3 = (List) obj2;
                PackageManager packageManager = (PackageManager) obj;
                AlertDialog[] alertDialogArr = (AlertDialog[]) objArr;
                // indexOf uses equals and returns the first match, so two apps with the same label
                // resolve to the earlier package. A result of -1 leaves the form unchanged.
                int indexOf = list2.indexOf((String) list.get(position));
                if (indexOf >= 0) {
                    PackageInfo packageInfo = (PackageInfo) list3.get(indexOf);
                    uploadAppActivity.apkFile = new File(packageInfo.applicationInfo.sourceDir);
                    // Clearing apkUri leaves apkFile, which points at the installed app's
                    // sourceDir, as the APK to use.
                    uploadAppActivity.apkUri = null;
                    uploadAppActivity.sourceType = "installed";
                    String packageName = packageInfo.packageName;
                    uploadAppActivity.packageName = packageName;
                    uploadAppActivity.packageNameInput.setText(packageName != null ? packageName : "");
                    String label;
                    // If the label lookup throws, the package name is used as the label instead.
                    try {
                        label = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                    } catch (Exception unused) {
                        label = packageInfo.packageName;
                    }
                    uploadAppActivity.apkName = TextUtils2.concat(new StringBuilder().append(label).append("-"), packageInfo.versionName, ".apk");
                    uploadAppActivity.fillAppInfo(label, packageInfo.versionName);
                    uploadAppActivity.fileLabel.setText("已选择: " + uploadAppActivity.apkName);
                    // The dialog is read from the one-slot array at click time, so a dialog stored
                    // after this listener was built is still found. An empty slot skips the
                    // dismissal.
                    Dialog dialog = alertDialogArr[0];
                    if (dialog != null) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                break;
        }
    }
}
