/*
 * Sets a view's bounds through ViewBoundsHelper, and the first NoSuchMethodError clears a shared
 * static flag so every later call on any instance does nothing.
 */
package app.network;

import android.view.View;

public abstract class BoundsCompatBase extends MatrixTransformBase {

    public static boolean canSetBounds = true;

    public void setBoundsCompat(View view, int left, int top, int right, int bottom) {
        if (canSetBounds) {
            try {
                ViewBoundsHelper.setBounds(view, left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                canSetBounds = false;
            }
        }
    }
}
