/*
 * Runs one of MainActivity's startup steps, chosen by mode. Mode 0 only reposts itself as mode 1
 * on the UI thread, where guest mode is switched off and the main tabs are shown. Mode 2 offers to
 * send the first crash log not yet asked about, and other modes prompt for a nickname when none is
 * set.
 */
package app.ui;

import com.bralelix.client.MainActivity;

import base.AlertDialogBuilder;

import java.io.File;

public final class MainStartupRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public MainStartupRunnable(MainActivity targetActivity, int variantMode) {
        mode = variantMode;
        this.activity = targetActivity;
    }
    @Override
    public final void run() {
        int i = mode;

        MainActivity mainActivity = activity;


        switch (i) {
            case 0: {
                    // Mode 0 may be run from any thread; the view work waits for mode 1 on the UI
                    // thread.
                    mainActivity.runOnUiThread(new MainStartupRunnable(mainActivity, 1));
                }
                break;
            case 1: {
                    ApiClient.setGuestMode(mainActivity, false);
                    mainActivity.showMainTabs();
                }
                break;
            case 2: {
                    // No dialog is built for an activity that is already finishing.
                    if (mainActivity.isFinishing()) return;
                    try {
                        File dir = com.google.android.material.timepicker.AppHelpers.downloadDir(mainActivity);
                        File[] files = dir.listFiles();
                        // listFiles returns null when the folder is not a directory or can't be
                        // read, leaving nothing to check.
                        if (files == null) return;
                        // Sorting by path fixes which log is offered first: of two logs whose
                        // names differ only in a final letter a or b, the a log comes first.
                        java.util.Arrays.sort(files);
                        for (File f : files) {
                            String n = f.getName();
                            if (!f.isFile() || !n.startsWith("云烟市场_崩溃日志_") || !n.endsWith(".log")) continue;
                            if (CrashReporter.askedFlagFor(f).exists()) continue; // 已问过，跳过
                            AlertDialogBuilder b = new AlertDialogBuilder(mainActivity);
                            // 只针对第一份未询问过的崩溃日志弹一次
                            b.setTitle("检测到崩溃日志");
                            b.setMessage("上次应用发生了一次异常崩溃，日志已保存：\n" + n + "\n\n是否反馈给开发者？（仅包含崩溃堆栈，不含个人数据）");
                            // The dialog can't be cancelled, so the user must pick a button, and
                            // both buttons receive the log file.
                            b.setCancelable(false);
                            b.setPositiveButton("反馈", new AdminDialogClickListener(f, 7, mainActivity));
                            b.setNegativeButton("不反馈", new SwitchClickListener(4, f));
                            b.show();
                            return;
                        }
                    } catch (Exception ignored) {}
                    }
                    break;
            default: {
                    String nickname = ApiClient.getUserName();
                    // An empty name or the placeholder name for a logged-in user counts as no
                    // nickname. getUserName must not return null here.
                    boolean empty = nickname.isEmpty() || "已登录用户".equals(nickname);
                    if (empty) {
                        AlertDialogBuilder b = new AlertDialogBuilder(mainActivity);
                        b.setTitle("设置昵称");
                        b.setMessage("您还没有设置昵称，设置昵称后方便在社区中识别身份。");
                        b.setPositiveButton("去设置", new MainDialogListener(mainActivity, 4));
                        b.setNegativeButton("稍后", null);
                        b.show();
                    }
                    }
                    break;
        }
    }

}
