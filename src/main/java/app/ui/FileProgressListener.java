package app.ui;

import java.io.File;

public final class FileProgressListener implements ProgressCallback {

    public final File file;

    public final ProgressListener listener;
    public final int kind;

    public FileProgressListener(ProgressListener listener, File file, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public final void onProgress(long progress) {
        int kind = this.kind;
        File file = this.file;
        ProgressListener listener = this.listener;
        // Both kinds behave the same. The progress value is passed as the bytes read and the file's
        // current length as the total, and nothing is reported when no listener was given.
        switch (kind) {
            case 0:
                if (listener != null) {
                    // file.length() is read again on every call, so it follows the file as it
                    // grows.
                    listener.onProgress(progress, file.length());
                    break;
                }
                break;
            default:
                if (listener != null) {
                    listener.onProgress(progress, file.length());
                    break;
                }
                break;
        }
    }
}
