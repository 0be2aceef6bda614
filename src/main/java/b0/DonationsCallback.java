package b0;

import java.io.File;
import java.util.Comparator;

/** Orders the download folder's files for the download manager: kind 1 puts the newest first. */
public final class DonationsCallback implements Comparator<File> {
    public final int kind;

    public DonationsCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
