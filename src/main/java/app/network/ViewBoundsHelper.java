/*
 * Thin wrapper over View.setLeftTopRightBottom, kept in its own class so callers can catch
 * NoSuchMethodError when the runtime lacks that method.
 */
package app.network;

import android.view.View;

public abstract class ViewBoundsHelper {
    public static void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
