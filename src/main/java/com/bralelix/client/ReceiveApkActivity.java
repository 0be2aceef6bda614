package com.bralelix.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.AdminDialogClickListener;
import app.ui.ApiClient;
import app.ui.ReceiveApkClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReceiveApkActivity extends Activity {
    public static final int DEFAULT_ID;
    public File apkFile;
    public String apkPackage;
    public String apkVersion;
    public String apkName;
    public String originalPackage;
    public Uri pendingPermissionUri;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * The URI comes from the intent data first, then from the EXTRA_STREAM extra, which is where a
     * share intent carries it.
     */
    public final void handleIncomingIntent(Intent i) {
        Uri uri = i.getData();
        if (uri == null && i.getExtras() != null) {
            uri = (Uri) i.getExtras().get("android.intent.extra.STREAM");
        }
        if (uri == null) {
            Toast.makeText(this, "\u672a\u6536\u5230\u6587\u4ef6", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String fileName = null;
        try {
            // The display name comes from the provider's _display_name column. The manual close
            // with addSuppressed does what try-with-resources would do. Any exception here only
            // leaves fileName null, so the last path segment is used instead.
            Cursor cur = getContentResolver().query(uri, null, null, null, null);
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        int idx = cur.getColumnIndex("_display_name");
                        if (idx >= 0) {
                            fileName = cur.getString(idx);
                        }
                    }
                } catch (Throwable a) {
                    try {
                        cur.close();
                    } catch (Throwable b) {
                        a.addSuppressed(b);
                    }
                    throw a;
                }
                cur.close();
            }
        } catch (Exception e) {
            fileName = null;
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        boolean isApk;
        // Before API 30 there is no all-files permission to check.
        // Environment.isExternalStorageManager is only called on API 30 and later.
        boolean hasAllFilesPermission = Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
        // file:// URIs need all-files access; ask for it and retry in onResume
        if (!hasAllFilesPermission && "file".equals(uri.getScheme())) {
            pendingPermissionUri = uri;
            try {
                // Tries the per-app settings screen first, then the general one. If neither can
                // start, it shows a toast and finishes. On success the return keeps the activity
                // alive so onResume can retry.
                startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + getPackageName())));
            } catch (Exception e2) {
                try {
                    startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                } catch (Exception e3) {
                    Toast.makeText(this, "\u8bf7\u624b\u52a8\u6388\u4e88\u5b58\u50a8\u6743\u9650\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            return;
        }
        // isApk only decides which message appears if parsing fails. "Game.APK" lowercases to a
        // match, "game.apk.1" also counts, and "notes.zip" does not.
        String nameForCheck = fileName == null ? "" : fileName.toLowerCase();
        if (!nameForCheck.endsWith(".apk")) {
            isApk = nameForCheck.endsWith(".apk.1");
        } else {
            isApk = true;
        }
        // The timestamp in the name keeps files from repeated shares apart in the cache.
        File dest = new File(getCacheDir(), "receive_" + System.currentTimeMillis() + ".apk");
        try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(dest)) {
            // This check is inside the try so that out is still closed and the empty dest
            // file is deleted in the catch.
            if (in == null) {
                throw new IOException("openInputStream 返回 null（URI 读权限可能已失效）");
            }
            byte[] buf = new byte[65536];
            int total = 0;
            while (true) {
                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                int n = in.read(buf);
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                total += n;
            }
            out.flush();
            // A source that opened but yielded no bytes is treated as a read failure, not as an
            // empty package.
            if (total <= 0) {
                throw new IOException("拷贝了 0 字节，来源读取失败");
            }
        } catch (Exception e4) {
            // Removes the partial or empty copy so failed attempts leave nothing in the cache.
            dest.delete();
            Toast.makeText(this, "\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25: " + e4.getMessage() + "\uff08\u8bf7\u4ece\u6765\u6e90\u5e94\u7528\u91cd\u65b0\u5206\u4eab\u4e00\u6b21\uff09", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.apkFile = dest;
        // Returns null when the copied bytes cannot be read as a package archive.
        PackageInfo pi = getPackageManager().getPackageArchiveInfo(dest.getAbsolutePath(), 0);
        if (pi == null) {
            dest.delete();
            // A name that claims to be an APK but will not parse is reported as damaged. Any other
            // file gets a delete-or-keep dialog whose delete listener receives the source URI, not
            // the cache copy, which was already deleted.
            if (isApk) {
                Toast.makeText(this, "\u65e0\u6cd5\u89e3\u6790 APK \u4fe1\u606f\uff08\u6587\u4ef6\u53ef\u80fd\u5df2\u635f\u574f\uff09", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String fileShown = (fileName == null || fileName.isEmpty()) ? uri.getLastPathSegment() : fileName;
            new AlertDialog.Builder(this).setTitle("\u4e0d\u662f\u5e94\u7528\u7a0b\u5e8f").setMessage("\u8be5\u6587\u4ef6\u4e0d\u662f\u5e94\u7528\u7a0b\u5e8f\uff08\u65e0\u6cd5\u8bc6\u522b\u4e3a APK\uff09\uff1a\n" + fileShown + "\n\n\u662f\u5426\u5220\u9664\u8be5\u6587\u4ef6\uff1f").setPositiveButton("\u5220\u9664", new AdminDialogClickListener(this, 15, uri)).setNegativeButton("\u4fdd\u7559", new ReceiveApkClickListener(this, 3)).setCancelable(false).show();
            return;
        }
        this.apkPackage = pi.packageName;
        this.apkVersion = pi.versionName;
        this.apkName = fileName;
        try {
            // Pointing both source paths at the archive lets getApplicationLabel load the label
            // from the uninstalled file's resources. If that fails, apkName stays the file name.
            pi.applicationInfo.sourceDir = dest.getAbsolutePath();
            pi.applicationInfo.publicSourceDir = dest.getAbsolutePath();
            CharSequence label = getPackageManager().getApplicationLabel(pi.applicationInfo);
            if (label != null && !label.toString().trim().isEmpty()) {
                this.apkName = label.toString();
            }
        } catch (Exception e5) {
        }
        // Strip a trailing ".1" from the package name, keeping the original for display
        if (this.apkPackage != null && this.apkPackage.endsWith(".1")) {
            this.originalPackage = this.apkPackage;
            // For example, "com.example.app.1" becomes "com.example.app", and originalPackage
            // keeps the full name for the dialog text.
            this.apkPackage = this.apkPackage.substring(0, this.apkPackage.length() - 2);
        }
        // This text is only shown by the ask dialog below; the other branches ignore it.
        StringBuilder info = new StringBuilder();
        info.append("\u6587\u4ef6\uff1a").append(fileName).append("\n");
        info.append("\u5e94\u7528\uff1a").append(this.apkName).append("\n");
        info.append("\u5305\u540d\uff1a").append(this.apkPackage);
        if (this.originalPackage != null) {
            info.append("\n\uff08\u68c0\u6d4b\u5230\u5305\u540d\u5c3e\u90e8 .1\uff0c\u5df2\u81ea\u52a8\u53bb\u9664\uff0c\u539f\u59cb\uff1a").append(this.originalPackage).append("\uff09");
        }
        if (this.apkVersion != null && !this.apkVersion.isEmpty()) {
            info.append("\n\u7248\u672c\uff1a").append(this.apkVersion);
        }
        SharedPreferences sp = getSharedPreferences("defaults", 0);
        String pref = sp.getString("open_default", "ask");
        // Without a login it always installs, whatever the saved preference. With a login,
        // "upload" and "install" skip the dialog, and any other value, including the default
        // "ask", shows it.
        if (!ApiClient.isLoggedIn()) {
            installApk();
        } else if ("upload".equals(pref)) {
            openUploadActivity();
        } else if ("install".equals(pref)) {
            installApk();
        } else {
            new AlertDialog.Builder(this).setTitle("\u68c0\u6d4b\u5230 APK").setMessage(info.toString()).setPositiveButton("\u4e0a\u4f20\u5230\u4e91\u70df\u5e02\u573a", new ReceiveApkClickListener(this, 0)).setNegativeButton("\u5b89\u88c5\u5e94\u7528", new ReceiveApkClickListener(this, 1)).setNeutralButton("\u53d6\u6d88", new ReceiveApkClickListener(this, 2)).setCancelable(false).show();
        }
    }

    /**
     * Passes the cached copy's path and the parsed details as extras, then finishes so this
     * activity does not stay under the upload screen.
     */
    public final void openUploadActivity() {
        Intent up = new Intent(this, UploadAppActivity.class);
        up.putExtra("apk_path", this.apkFile.getAbsolutePath());
        up.putExtra("apk_pkg", this.apkPackage);
        up.putExtra("apk_ver", this.apkVersion);
        up.putExtra("apk_name", this.apkName);
        startActivity(up);
        finish();
    }

    public final void installApk() {
        try {
            // The FileProvider authority is the package name plus ".fileprovider", so it must
            // match the provider declared for this app. Unlike upload, install does not finish the
            // activity.
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", this.apkFile);
            Intent install = new Intent("android.intent.action.INSTALL_PACKAGE");
            install.setData(uri);
            // Lets the installer read the content URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (Exception e) {
            Toast.makeText(this, "\u65e0\u6cd5\u542f\u52a8\u5b89\u88c5: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        handleIncomingIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIncomingIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean hasPerm;
        // Without permission, the pending URI is kept so a later resume tries again. It is cleared
        // before the retry so that a successful pass is not repeated on the next resume.
        if (this.pendingPermissionUri != null) {
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                hasPerm = true;
            } else {
                hasPerm = false;
            }
            if (hasPerm) {
                Intent i = new Intent("android.intent.action.VIEW", this.pendingPermissionUri);
                this.pendingPermissionUri = null;
                handleIncomingIntent(i);
            }
        }
    }
}
