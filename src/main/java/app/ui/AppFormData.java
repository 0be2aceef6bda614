package app.ui;

public final class AppFormData {
    public String packageName;
    public String title;
    public String slug;
    public String description;
    public String version;
    public String filePath;
    public String iconUrl;

    public String extra = "";

    /**
     * -1 marks a size that has not been set, which is distinct from zero.
     */
    public long size = -1;

    public String category;

    /** Update rows: the newest build, its tags and its changelog. */
    public long updatedAt;
    public String message;
    public String status;
}
