/*
 * Handles a click in one of the app detail screen's dialogs, with the action fixed by the mode
 * passed to the constructor. Mode 0 opens the system page for allowing installs from unknown
 * sources for this package, and mode 1 deletes the app. Mode 2 suspends a user, mode 3 runs a
 * share menu, and any other mode deletes the rating. Server calls go through ApiClient and report
 * to AppDetailResultCallback with their own mode numbers. Modes 1 to 3 read the activity's
 * appInfo, so it must be loaded before the dialog can be clicked.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

import java.io.File;

import util.TextUtils2;

public final class AppDetailDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppDetailActivity activity;
    public AppDetailDialogListener(AppDetailActivity targetActivity, int variantMode) {
        mode = variantMode;
        this.activity = targetActivity;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int clickedItemIndex) {
        // Only mode 3 looks at clickedItemIndex; the other modes ignore which button was pressed.
        int i = mode;
        AppDetailActivity appDetailActivity = activity;

        switch (i) {
            case 0: {
                    // 跳转到系统“允许安装未知应用”设置页
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + appDetailActivity.getPackageName())
                    );
                    appDetailActivity.startActivity(intent);
                }
                break;
            case 1: {
                    // The app's id goes to deleteApp, and AppDetailResultCallback receives mode 2
                    // for this result.
                    String hostAddr = appDetailActivity.appInfo.id;
                    ApiClient.deleteApp(hostAddr, new AppDetailResultCallback(appDetailActivity, 2));
                }
                break;
            case 2: {
                    String hostAddr;
                    hostAddr = appDetailActivity.appInfo.message;
                    // The value in appInfo.message is sent with the status "suspended", and its
                    // result reaches the callback as mode 3.
                    ApiClient.updateUserStatus(hostAddr, "suspended", new AppDetailResultCallback(appDetailActivity, 3));
                }
                break;
            case 3: {
                    AppVersion hostAddr = null;
                    if (clickedItemIndex == 0) {
                        // Picks the first version with a non-empty filePath, because the null
                        // check stops later matches from replacing it. For items whose paths are
                        // empty, "a.apk" and "b.apk", the second item is chosen.
                        for (AppVersion v : appDetailActivity.appInfo.items) {
                            if (v.filePath != null && !v.filePath.isEmpty() && hostAddr == null) hostAddr = v;
                        }
                        if (hostAddr == null) {
                            Toast.makeText(appDetailActivity, "该应用没有可分享的安装包", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A filePath starting with http is used as is. Anything else is replaced
                        // by the download route for that version id, so a version with id 42 and a
                        // relative path downloads from base + "/api/download/42".
                        String downloadUrl = hostAddr.filePath.startsWith("http") ? hostAddr.filePath : ApiClient.base + "/api/download/" + hostAddr.id;
                        // The APK is written to the cache directory under a name made from the app
                        // name, an underscore, the version and .APK, the same text shown as the
                        // dialog message.
                        File targetFile = new File(appDetailActivity.getCacheDir(), TextUtils2.concat(new StringBuilder().append(appDetailActivity.appInfo.name).append("_"), hostAddr.version, ".APK"));
                        ProgressDialog downloadProgressDialog = new ProgressDialog(appDetailActivity);
                        downloadProgressDialog.setTitle("正在准备安装包");
                        downloadProgressDialog.setMessage(appDetailActivity.appInfo.name + "_" + hostAddr.version + ".APK");
                        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadProgressDialog.setMax(100);
                        downloadProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "后台", new SwitchClickListener(2, downloadProgressDialog));
                        // Outside taps can't dismiss the dialog while the download is running.
                        downloadProgressDialog.setCanceledOnTouchOutside(false);
                        downloadProgressDialog.show();
                        // The dialog is shown before the thread starts. TaskRunnable in mode 0
                        // gets the URL, the target file and the dialog, so the download runs off
                        // the UI thread.
                        Thread downloadThread = new Thread(new TaskRunnable(appDetailActivity, downloadUrl,targetFile,downloadProgressDialog,0));
                        downloadThread.start();
                    } else if (clickedItemIndex == 1) {
                        // Index 1 copies a share text built from the app name and its slug to the
                        // clipboard.
                        String shareWechatMessage = TextUtils2.concat(new StringBuilder("朋友给你分享了").append(appDetailActivity.appInfo.name).append("，快打开云烟市场看看吧（"), appDetailActivity.appInfo.slug, "）");

                        // Any exception while copying is caught and shown as a short toast instead
                        // of ending the click handler.
                        try {
                            ClipboardManager hostAddr2 = (ClipboardManager) appDetailActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                hostAddr2.setPrimaryClip(ClipData.newPlainText("share", shareWechatMessage));
                                Toast.makeText(appDetailActivity, "口令已复制，去粘贴给朋友吧", Toast.LENGTH_LONG).show();
                            } else {
                                hostAddr2.setPrimaryClip(ClipData.newPlainText("share", shareWechatMessage));
                                Toast.makeText(appDetailActivity, "口令已复制，去粘贴给朋友吧", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(appDetailActivity, "复制失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other index copies the download link, choosing the version and
                        // building the URL by the same rules as index 0.
                        AppVersion hostAddr3 = null;
                        for (AppVersion v : appDetailActivity.appInfo.items) {
                            if (v.filePath != null && !v.filePath.isEmpty() && hostAddr3 == null) hostAddr3 = v;
                        }
                        if (hostAddr3 == null) {
                            Toast.makeText(appDetailActivity, "没有可复制的链接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String url = hostAddr3.filePath.startsWith("http") ? hostAddr3.filePath : ApiClient.base + "/api/download/" + hostAddr3.id;
                        try {
                            ClipboardManager hostAddr2 = (ClipboardManager) appDetailActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            hostAddr2.setPrimaryClip(ClipData.newPlainText("url", url));
                            Toast.makeText(appDetailActivity, "链接已复制: " + url, Toast.LENGTH_LONG).show();
                            okhttp3.OkHttpClient unusedClient = ApiClient.httpClient;
                        } catch (Exception e) {
                            Toast.makeText(appDetailActivity, "复制失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default: {
                // The rating is addressed by the activity's slug field, not appInfo.slug.
                String slug = appDetailActivity.slug;
                AppDetailResultCallback callback = new AppDetailResultCallback(appDetailActivity, 12);
                okhttp3.OkHttpClient unusedClient = ApiClient.httpClient;
                // delete() switches the builder from newGetRequest to the DELETE method before
                // build(), and the result reaches the callback as mode 12.
                ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/apps/" + slug + "/rating")
                        .delete().build(), callback);
                }
                break;
        }
    }

    }
