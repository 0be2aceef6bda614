/*
 * Takes a file path from the "path" extra, checks that the file exists and is not empty, and hands
 * it to the system package installer through a FileProvider content URI with temporary read
 * permission. Every branch ends in finish(), so this activity never shows a screen of its own.
 */
package com.bralelix.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallBridgeActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent() == null ? null : getIntent().getStringExtra("path");
        if (path == null || path.isEmpty()) { finish(); return; }
        File f = new File(path);
        if (!f.exists() || f.length() < 1) {
            Toast.makeText(this, "安装包不存在或已损坏，请重新下载", Toast.LENGTH_LONG).show();
            finish(); return;
        }
        try {
            // The authority has to match a FileProvider declared as the package name plus
            // ".fileprovider". A file outside that provider's paths makes this throw, and the
            // error toast below is shown.
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", f);
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setData(uri);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (Exception e) {
            Toast.makeText(this, "无法启动安装: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
