/*
 * Handles WebView download requests on the browser screen. It derives a file name from the URL,
 * takes a label from the page title, and passes both to DownloadService.enqueue. A toast then says
 * whether the item was newly queued or was already in the queue.
 */
package app.ui;

import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.bralelix.client.BrowserActivity;
import com.bralelix.client.DownloadService;

public final class BrowserDownloadListener implements DownloadListener {
    public final BrowserActivity browser;

    public BrowserDownloadListener(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String strSubstring = null;
        String strSubstring2 = null;
        try {
            // If parsing throws or yields no segment, the name stays null and the next check
            // replaces it with download_<current millis>.apk.
            strSubstring = Uri.parse(url).getLastPathSegment();
        } catch (Exception e) {
        }
        if (strSubstring == null || strSubstring.isEmpty()) {
            strSubstring = "download_" + System.currentTimeMillis() + ".apk";
        }
        // strip a query string ('?') from the file name
        int iIndexOf = strSubstring.indexOf(63);
        // Only a '?' after the first character truncates the name, so "a.apk?x=1" becomes "a.apk"
        // while "?x" is kept whole.
        if (iIndexOf > 0) {
            strSubstring = strSubstring.substring(0, iIndexOf);
        }
        BrowserActivity browser = this.browser;
        if (browser.titleView.getText() != null) {
            strSubstring2 = browser.titleView.getText().toString();
        }
        if (strSubstring2 == null) {
            strSubstring2 = "";
        }
        // The boolean from enqueue picks the toast: true means newly queued, false means already
        // queued. An empty title falls back to a fixed browser-download label.
        Toast.makeText(browser, DownloadService.enqueue(this.browser, url, strSubstring, strSubstring2.isEmpty() ? "浏览器下载" : strSubstring2, null, null) ? "已加入下载队列：" + strSubstring : "该文件已在下载队列中", Toast.LENGTH_SHORT).show();
    }
}
