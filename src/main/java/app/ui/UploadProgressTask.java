/*
 * Refreshes an upload progress dialog on UploadAppActivity with the file name, totalBytes over the
 * file's current length in MB, and a percentage. Nothing changes when the dialog is null or not
 * showing, or when the file's length is 0.
 */
package app.ui;

import android.app.AlertDialog;

import com.bralelix.client.UploadAppActivity;

import java.io.File;

/**
 * 上传进度对话框更新任务。
 */
public final class UploadProgressTask implements Runnable {

  public final AlertDialog progressDialog;
  public final long totalBytes;
  public final File file;
  // 上传界面
  public final UploadAppActivity activity;

  /**
   * 构造上传任务
   * @param activity 上传界面
   * @param progressDialog 进度对话框
   */
  public UploadProgressTask(UploadAppActivity activity, AlertDialog progressDialog, long totalBytes, File file) {
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.totalBytes = totalBytes;
    this.file = file;
  }

  @Override
  public final void run() {
    long fileSize = this.file.length();
    String fileName = this.file.getName();
    // The fileSize > 0 check keeps the percentage from dividing by zero. File.length is also 0 for
    // a missing file.
    if (this.progressDialog != null && this.progressDialog.isShowing() && fileSize > 0L) {
      // 以 MB 显示进度及百分比
      this.progressDialog.setMessage(
        fileName
            + String.format(
                "\n%.1fMB / %.1fMB（%.0f%%）",
                (double) this.totalBytes / (1024 * 1024),
                (double) fileSize / (1024 * 1024),
                (double) this.totalBytes * 100.0 / (double) fileSize));
    }
  }
}
