package app.ui;

/** One version of an app, as its detail page lists it. */
public final class AppVersion {
    public String id;
    public String publisherId;
    public String publisherName;
    public String version;
    public String changelog;
    public String platform;
    public String buildNumber;
    /** An http(s) link, or the stored file's path. */
    public String filePath;
    public String linkTitle;
    public long fileSize;
    public int downloadCount;
    public boolean enabled;
    public String packageName;
}
