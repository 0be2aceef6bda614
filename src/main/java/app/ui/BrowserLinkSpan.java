/*
 * Makes a span of text open BrowserActivity, taking the title from extras index 2 and the url from
 * index 3, both cast to String.
 */
package app.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bralelix.client.BrowserActivity;

/**
 * 浏览器链接Span监听器
 */
public final class BrowserLinkSpan extends ClickableSpan {
    public final Object[] extras;

    public BrowserLinkSpan(Object[] linkData) {
        extras = linkData;
    }

    @Override
    public final void onClick(View view) {
        final Object[] linkData = this.extras;
        // Any failure, such as an array that is too short, an entry that is not a String, or no
        // activity to start, is swallowed and the tap does nothing.
        try {
            Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);
            String url = (String) linkData[3];
            browserIntent.putExtra("url", url);
            browserIntent.putExtra("title", (String) linkData[2]);
            // This flag is required when the view's context is not an Activity, because starting
            // an activity from such a context without a new task throws.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(browserIntent);
        } catch (Exception e) {
        }
    }
}
