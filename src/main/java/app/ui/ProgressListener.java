/*
 * Receives progress reports as the amount read so far and a total.
 */
package app.ui;

public interface ProgressListener {
    void onProgress(long read, long total);
}
