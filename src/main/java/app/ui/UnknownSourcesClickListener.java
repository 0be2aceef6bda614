/*
 * A dialog button listener for an APK download that can't be installed yet. Kind 0 opens the
 * system screen that allows installs from unknown sources for the given package. Any other kind
 * shows a long toast saying the user refused and giving the saved path. Both use the owning
 * ApkDownloadTask's context.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class UnknownSourcesClickListener implements DialogInterface.OnClickListener {

    public final ApkDownloadTask owner;
    public final String path;

    public final int kind;

    public UnknownSourcesClickListener(ApkDownloadTask owner, String path, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        ApkDownloadTask owner = this.owner;
        switch (kind) {
            case 0:
                // The "package:" URI makes the settings screen open on that package's own entry.
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:com.raltenia.ysc"));
                owner.context.startActivity(intent);
                return;
            default:
                String message = "已拒绝，文件已保存至 " + path;
                Toast.makeText(owner.context, message, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
