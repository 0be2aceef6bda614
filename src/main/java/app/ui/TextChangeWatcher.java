/*
 * Forwards each completed text change to actions[0]. The array slot is read at call time, so the
 * creator can fill or replace the runnable after attaching the watcher. The other two callbacks do
 * nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {
    public final Runnable[] actions;

    public TextChangeWatcher(Runnable[] r) {
        this.actions = r;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.actions[0].run();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
