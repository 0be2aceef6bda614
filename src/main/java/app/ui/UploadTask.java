package app.ui;

import java.io.File;

/** One upload waiting in, or running from, UploadService's queue. */
public final class UploadTask {
    /** The task's key, also its entry in ApiClient.requestCache. */
    public String id;
    /** The name shown in the queue and the notifications. */
    public String appName;
    /** Shows the result on the upload screen, when it is still open. */
    public UploadProgressCallback reporter;
    /** Shows the bytes sent on the upload screen. */
    public ProgressListener listener;
    public volatile boolean cancelled;
    /** A cancel that needs no notification. */
    public boolean silentCancel;
    /** The upload running now. */
    public boolean active;
    /** Moved to the head of the queue by the user. */
    public boolean urgent;
    public File apkFile;
    // The new version's record.
    public String appId;
    public String version;
    public String platform = "android";
    public String buildNumber;
    public String changelog;
    public String packageName;
    /** The APK's version code, used as the build number when present. */
    public String altBuildNumber;
}
