/*
 * Reports page loading to the browser screen. A progress value below 100 shows the bar and updates
 * it, and 100 or more hides it. Received titles are copied into the activity's titleView unless
 * they are null, empty or the literal text "null".
 */
package app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bralelix.client.BrowserActivity;

public final class BrowserChromeClient extends WebChromeClient {

    public final BrowserActivity activity;

    public final ProgressBar progressBar;

    public BrowserChromeClient(BrowserActivity browserActivity, ProgressBar progressBar) {
        this.activity = browserActivity;
        this.progressBar = progressBar;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int progress) {
        ProgressBar progressBar = this.progressBar;
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedTitle(WebView view, String title) {
        // A rejected title leaves whatever text titleView already shows.
        if (title != null && !title.isEmpty() && !"null".equals(title)) {
            this.activity.titleView.setText(title);
        }
    }
}
