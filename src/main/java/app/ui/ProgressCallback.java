package app.ui;

/** Told how many bytes of a file have been written so far. */
public interface ProgressCallback {
    void onProgress(long bytesWritten);
}
