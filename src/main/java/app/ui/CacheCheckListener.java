/*
 * Persists a cache settings switch: kind 0 writes the checked state to the "clear_cache_on_start"
 * flag in the "app" shared preferences, and other kinds do nothing.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.bralelix.client.CacheSettingsActivity;

public final class CacheCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback view;

    public CacheCheckListener(KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // For kind 0 the stored view must be a CacheSettingsActivity, or this cast throws
                // ClassCastException.
                CacheSettingsActivity activity = (CacheSettingsActivity) view;
                // Mode 0 is MODE_PRIVATE, and apply() writes to disk asynchronously.
                activity.getSharedPreferences("app", 0).edit().putBoolean("clear_cache_on_start", isChecked).apply();
                return;
        }
    }
}
