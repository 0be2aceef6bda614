package common;

/** One download in DownloadService's queue. */
public final class DownloadItem {
    /** The task's key: the app's slug or the update's file name. */
    public String slug;
    public String url;
    public String fileName;
    public String title;
    /** The slug of the detail page the progress notification opens. */
    public String info;
    /** Where the finished file lies. */
    public String filePath;
    /** The folder chosen for this download, or null for the default one. */
    public String saveDir;
    public String error;
    /** DownloadService.STATE_PENDING, STATE_DOWNLOADING, STATE_DONE or STATE_FAILED. */
    public int state;
    public int retryCount;
    public long bytesDone;
    public long totalBytes;
    public boolean installStarted;
}
