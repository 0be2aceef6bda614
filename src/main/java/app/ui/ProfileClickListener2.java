/*
 * Supplies a click listener that accepts clicks with no effect.
 */
package app.ui;

import android.view.View;

public final class ProfileClickListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Intentionally does nothing.
    }
}
