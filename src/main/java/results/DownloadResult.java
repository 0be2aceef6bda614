package results;

import app.ui.ResponseCallback3;

/**
 * A callback whose answer needs no handling: kind 7 for requests sent without a callback, kind 8
 * for the notices acknowledgement; kind 9 only marks an install that waits for permission.
 */
public final class DownloadResult implements ResponseCallback3 {
    public final int kind;

    public DownloadResult(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int responseCode, String responseBody, boolean isSuccess) {
    }
}
