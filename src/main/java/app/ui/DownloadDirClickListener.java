/*
 * Handles the three buttons of the download-folder screen by mode. Mode 0 closes the screen and 1
 * opens the system folder picker. Any other value restores the default folder, both in preferences
 * and in the on-screen label.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.DownloadDirActivity;

public final class DownloadDirClickListener implements View.OnClickListener {
    public final int mode;
    public final DownloadDirActivity activity;

    public DownloadDirClickListener(DownloadDirActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Asks for read, write and persistable grants on the chosen tree. The choice comes
                // back to the activity's result handler under request code 1001.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                activity.startActivityForResult(intent, 1001);
                break;
            default:
                activity.getSharedPreferences("app", Context.MODE_PRIVATE)
                        .edit().putString("download_dir", "Download/云烟市场").apply();
                activity.currentDirView.setText("当前目录：/sdcard/Download/云烟市场");
                Toast.makeText(activity, "已恢复默认目录", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
