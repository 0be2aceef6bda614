/*
 * Wraps a single LinearLayout in a vertical ScrollView. Both constructors add the content as the
 * only child, which is all a ScrollView accepts.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollContainer extends ScrollView {
    public ScrollContainer(Context context, LinearLayout content, int height) {
        super(context);
        addView(content);
    }

    public ScrollContainer(Context context, LinearLayout content) {
        super(context);
        addView(content);
    }
}
