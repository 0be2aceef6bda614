/*
 * Supplies OkHttp with a file upload body. Its length and media type come from the file and the
 * constructor, and writeTo copies the file into the sink while calling the ProgressCallback with
 * the byte count so far.
 */
package app.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** Streams a file as a request body and reports progress about every 256 KiB. */
public final class FileRequestBody extends okhttp3.RequestBody {

    public final File file;

    public final okhttp3.MediaType mediaType;

    public final ProgressCallback listener;

    public FileRequestBody(File file, okhttp3.MediaType mediaType, ProgressCallback progressReporter) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = progressReporter;
    }

    @Override
    public final long contentLength() {
        return this.file.length();
    }

    @Override
    public final okhttp3.MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        File file = this.file;
        // The length is taken once before copying, and the last onProgress call reports this value
        // rather than the bytes counted.
        long length = file.length();
        Source source = Okio.source(file);
        try {
            InputStream stream = Okio.buffer(source).inputStream();
            byte[] buffer = new byte[65536];
            long written = 0;
            long reported = 0;
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                sink.write(buffer, 0, read);
                written += read;
                // With 64 KiB reads a report fires every fourth chunk. For a 1 MiB file, calls
                // come at 262144, 524288, 786432 and 1048576, then once more with the length after
                // the loop.
                if (written - reported >= 262144) {
                    this.listener.onProgress(written);
                    reported = written;
                }
            }
        } catch (Throwable th) {
            try {
                source.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        source.close();
        this.listener.onProgress(length);
    }
}
