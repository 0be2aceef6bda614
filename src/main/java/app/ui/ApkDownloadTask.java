/*
 * Downloads a file from a URL on a background thread while a blocking dialog shows progress, then
 * reports the outcome and, for an .apk, starts installation. onPreExecute builds the dialog.
 * doInBackground follows redirects by hand and streams the body to disk while publishing byte
 * counts. onProgressUpdate rewrites the dialog text, and onPostExecute dismisses the dialog and
 * then either toasts the error or moves on to install. contentLength and errorMessage are written
 * on the worker thread and read later on the UI thread, so they carry state between the phases.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralelix.client.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads into the directory given by downloadDir and returns the file path, or null with errorMessage
 * set. A finished .apk is then offered for install.
 */
public final class ApkDownloadTask extends AsyncTask<String, Long, String> {
    public final Activity context;
    public androidx.appcompat.app.AlertDialog progressDialog;
    /**
     * Stays -1 when the server sends no length, and onProgressUpdate then shows only the
     * downloaded amount.
     */
    public long contentLength = -1;
    /**
     * Stays empty until a failure path fills it; the failure toast appends it only when it is
     * non-empty.
     */
    public String errorMessage = "";

    public ApkDownloadTask(MainActivity mainActivity) {
        context = mainActivity;
    }

    @Override
    public final void onPreExecute() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("正在下载");
        builder.setMessage("准备中...");
        builder.setCancelable(false);
        builder.setNegativeButton("后台下载", new PermissionDialogListener(this, 0));
        progressDialog = builder.create();
        progressDialog.show();
    }

    @Override
    public final String doInBackground(String[] strArr) {
        String result = null;
        // Expects at least two arguments, the address and then the file name. These reads sit
        // outside the try, so a shorter array throws instead of setting errorMessage.
        String address = strArr[0];
        String fileName = strArr[1];
        try {
            File downloadDir = com.google.android.material.timepicker.AppHelpers.downloadDir(context);
            final File file = new File(downloadDir, fileName);
            final URL url = new URL(address);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            int responseCode = connection.getResponseCode();
            // Follows at most five 301, 302, 303 or 307 hops. If the response after five hops is
            // still a redirect, it falls through to the non-200 check and fails with that code.
            for (int i = 0; _301_302_303_307(responseCode) && i < 5; i++) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null || location.isEmpty()) {
                    errorMessage = "重定向异常(HTTP " + responseCode + ")";
                    return result;
                }
                // A relative Location is not an absolute URL, so new URL throws and the catch
                // below records the exception.
                URL newUrl = new URL(location);
                connection = (HttpURLConnection) newUrl.openConnection();
                connection.setInstanceFollowRedirects(false);
                responseCode = connection.getResponseCode();
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                errorMessage = "服务器返回 HTTP " + responseCode;
                return result;
            }
            contentLength = connection.getContentLengthLong();

            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            long lastReported = 0;
            int read;

            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
                total += read;
                // 每256KB更新一次进度
                if (total - lastReported >= 256 * 1024) {
                    // With 8192-byte reads, 262144 bytes is at least 32 reads between reports.
                    // lastReported holds the last total sent, not a multiple of 256 KB.
                    publishProgress(total);
                    lastReported = total;
                }
            }
            publishProgress(total); // 最终进度
            fos.close();
            is.close();
            result = file.getAbsolutePath();
        } catch (Exception e) {
            // Failures from file creation, connection or I/O end here with a null result and a
            // message of the form "ExceptionName: detail".
            errorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
            // 存储访问被拒绝时切到主线程处理
            if (e.getMessage() != null && (e.getMessage().contains("EACCES") || e.getMessage().contains("Permission denied"))) {
                new Handler(Looper.getMainLooper()).post(new androidx.activity.SingleArgTask(11, this));
            }
        }
        return result;
    }

    private static boolean _301_302_303_307(int responseCode) {
        return responseCode == 301 || responseCode == 302 ||
                responseCode == 303 || responseCode == 307;
    }

    @Override
    public final void onProgressUpdate(Long[] progress) {
        long downloaded = progress[0];
        if (progressDialog != null) {
            String totalStr = contentLength > 0 ?
                    String.format("%.1fMB", contentLength / (1024.0 * 1024)) : "未知";
            // Example: a contentLength of 10485760 and 2621440 bytes downloaded give "2.5MB /
            // 10.0MB（25%）". With a contentLength of -1 the text shows only the downloaded
            // megabytes.
            String msg = contentLength > 0 ?
                    String.format("%.1fMB / %s（%.0f%%）", downloaded / (1024.0 * 1024), totalStr,
                            downloaded * 100.0 / contentLength) :
                    String.format("已下载 %.1fMB", downloaded / (1024.0 * 1024));
            progressDialog.setMessage(msg);
        }
    }

    @Override
    public final void onPostExecute(String filePath) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Context ctx = context;
        if (filePath == null) {
            String msg = errorMessage.isEmpty() ? "下载失败" : "下载失败: " + errorMessage;
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ctx, "下载完成", Toast.LENGTH_SHORT).show();
            // The extension check ignores case, so .APK also leads to installation; other files
            // are only saved.
            if (filePath.toLowerCase().endsWith(".apk")) {
                // canRequestPackageInstalls exists only from Android O, so older versions go
                // straight to installApk. On O and later without the permission, two listeners
                // that both carry the path handle the user's choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !ctx.getPackageManager().canRequestPackageInstalls()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                    builder.setTitle("需要安装权限");
                    builder.setMessage("安装应用需要允许「云烟市场」安装未知应用。拒绝后将仅保存文件，不会自动安装。");
                    builder.setPositiveButton("去设置", new UnknownSourcesClickListener(this, filePath, 0));
                    builder.setNegativeButton("拒绝", new UnknownSourcesClickListener(this, filePath, 1));
                    builder.show();
                } else {
                    installApk(filePath);
                }
            }
        }
    }

    public final void installApk(String filePath) {
        Activity ctx = context;
        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // The authority must match a FileProvider that the app declares. getUriForFile throws
            // when it does not, or when the file lies outside the provider's paths, and the catch
            // turns that into a toast.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(filePath));
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "无法启动安装: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
