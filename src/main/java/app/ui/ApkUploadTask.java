/*
 * Copies an APK picked in the activity into a local file, then starts its upload. The action field
 * selects the step: the five-argument constructor sets 0, the copy step, and the six-argument
 * constructor sets 1, the upload step. The copy step ends by posting a new action-1 task built
 * from its own fields through runOnUiThread, so copying always comes before uploading. If the copy
 * fails, it deletes the partial file and posts a ResultCallback carrying the exception instead.
 */
package app.ui;

import android.app.AlertDialog;

import com.bralelix.client.UploadAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// UploadAppActivity
public final class ApkUploadTask implements Runnable {
    /**
     * 0 selects the copy branch in run; any other value takes the upload branch.
     */
    public final int action;
    public final UploadAppActivity activity;
    public final AlertDialog dialog;
    public final File file;
    public final String apkName;
    public final String versionName;
    public final String notes;

    public ApkUploadTask(UploadAppActivity uploadAppActivity, AlertDialog alertDialog, File file, String apkName, String versionName, String notes) {
        this.action = 1;
        this.activity = uploadAppActivity;
        this.dialog = alertDialog;
        this.file = file;
        this.apkName = apkName;
        this.versionName = versionName;
        this.notes = notes;
    }

    public ApkUploadTask(UploadAppActivity uploadAppActivity, File file, AlertDialog alertDialog, String apkName, String notes) {
        this.action = 0;
        this.activity = uploadAppActivity;
        this.file = file;
        this.dialog = alertDialog;
        this.apkName = apkName;
        // The copy step has no version name, so the upload task it posts receives the empty
        // string.
        this.versionName = "";
        this.notes = notes;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                File file = this.file;
                try {
                    // Copy the selected APK into a local file before uploading it
                    InputStream input;
                    // A file-scheme URI is read directly from its path. Any other scheme goes
                    // through the content resolver, whose null result is turned into an
                    // IOException so the catch handles it like any other read failure.
                    if ("file".equals(this.activity.apkUri.getScheme())) {
                        input = new FileInputStream(new File(this.activity.apkUri.getPath()));
                    } else {
                        input = this.activity.getContentResolver().openInputStream(this.activity.apkUri);
                        if (input == null) {
                            throw new IOException("openInputStream 返回 null");
                        }
                    }
                    long copied = 0;
                    // Try-with-resources closes both streams even when a read or write throws,
                    // before the catch deletes the file.
                    try (InputStream in = input; FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = in.read(buffer);
                            // The loop stops when read reports end of stream with -1.
                            if (read <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, read);
                            copied += read;
                        }
                        fos.flush();
                    }
                    // An empty source gives a zero-length file, which is rejected here so the
                    // catch deletes it instead of uploading it.
                    if (copied <= 0) {
                        throw new IOException("读取到 0 字节");
                    }
                    this.activity.runOnUiThread(new ApkUploadTask(this.activity, this.dialog, file, this.apkName, this.versionName, this.notes));
                    return;
                } catch (Exception e) {
                    file.delete();
                    this.activity.runOnUiThread(new ResultCallback(this.activity, 15, e));
                    return;
                }
            default:
                try {
                    // Any exception from dismissing the dialog is swallowed so the upload still
                    // goes ahead.
                    this.dialog.dismiss();
                } catch (Exception unused) {
                }
                // The key puts the current epoch milliseconds before the file name, so uploads of
                // the same name get distinct keys. For example, a time of 1000 and app.apk give
                // applink/direct/1000-app.apk.
                String objectKey = "applink/direct/" + System.currentTimeMillis() + "-" + this.file.getName();
                // Elements 0 and 1 of the returned array become enqueueUpload's third and fourth
                // arguments, so the array needs at least two entries.
                String[] packageAndVersion = this.activity.getPackageAndVersion(this.file);
                // The progress dialog is created before enqueueing because enqueueUpload receives
                // it as its last argument.
                AlertDialog progressDialog = this.activity.showProgressDialog();
                this.activity.enqueueUpload(this.file, objectKey, packageAndVersion[0], packageAndVersion[1], this.apkName, this.versionName, this.notes, progressDialog);
                return;
        }
    }
}
