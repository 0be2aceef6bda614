/*
 * Routes links clicked inside a WebView hosted by BrowserActivity. http and https URLs load in the
 * same view, and any other scheme goes to the system as a VIEW intent. A load error hides the
 * activity's progress bar.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralelix.client.BrowserActivity;
import com.raltenia.ysc.R;

public final class BrowserWebViewClient extends WebViewClient {
    public final BrowserActivity browser;

    public BrowserWebViewClient(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A URL without a scheme yields null here. Mapping it to "" makes it count as non-web,
            // so it is sent to startActivity.
            if (scheme == null) {
                scheme = "";
            }
            boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if (!web) {
                browser.startActivity(new Intent("android.intent.action.VIEW", uri));
                return true;
            }
        } catch (Exception ignored) {
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        browser.findViewById(R.id.pb_load).setVisibility(View.GONE);
    }
}
