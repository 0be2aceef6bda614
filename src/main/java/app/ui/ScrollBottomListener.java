/*
 * Sets a shared flag once a scrolling container's visible bottom comes near the end of its last
 * child. Whoever holds the array reads the flag and resets it, because this listener only ever
 * sets it to true.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public final class ScrollBottomListener implements View.OnScrollChangeListener {

    public final int threshold;

    public final boolean[] reachedBottom;

    public ScrollBottomListener(int i, boolean[] zArr) {
        this.threshold = i;
        this.reachedBottom = zArr;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ViewGroup group = (ViewGroup) v;
        View content = group.getChildAt(group.getChildCount() - 1);
        if (content != null) {
            int scrollY2 = v.getScrollY();
            int height = v.getHeight();
            // flag once the bottom edge is within half the threshold of the last child's bottom
            if (scrollY2 + height >= content.getBottom() - (this.threshold / 2)) {
                this.reachedBottom[0] = true;
            }
        }
    }
}
