/*
 * Writes uncaught exceptions to a log file before passing them on. The constructor saves the
 * current default handler and installs this object in its place. Each crash then runs
 * uncaughtException, which writes the time, app version, thread name and stack trace to a
 * timestamped file in the directory from AppHelpers.downloadDir. It then hands the same thread and
 * throwable to the saved handler.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static CrashReporter instance;
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final Context context;

    public CrashReporter(Context context) {
        this.context = context;
        // Read before the next line replaces it; in the other order defaultHandler would point at
        // this object and uncaughtException would call itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Yields text such as "2.1 (21)"; any failure in the lookup returns "unknown" instead.
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Drops the last four characters, expected to be ".log", and appends "_asked.flag" in the same
     * directory, so "crash.log" becomes "crash_asked.flag"; a name shorter than four characters
     * makes substring throw.
     */
    public static File askedFlagFor(File log) {
        String name = log.getName();
        return new File(log.getParentFile(), name.substring(0, name.length() - 4) + "_asked.flag");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Context context = this.context;
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());

            String fileName = "云烟市场_崩溃日志_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.CHINA).format(new Date()) + ".log";
            File logDir = com.google.android.material.timepicker.AppHelpers.downloadDir(context);
            File logFile = new File(logDir, fileName);
            PrintWriter pw = new PrintWriter(logFile, "UTF-8");
            pw.println("time: " + timestamp);
            pw.println("version: " + getAppVersion(context));
            pw.println("thread: " + thread.getName());
            pw.println(sw.toString());
            pw.close();
        } catch (Throwable ignored) {
        }
        // Any failure while writing the log is swallowed above, so the saved handler still runs;
        // it is skipped only when no default handler existed at construction.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
