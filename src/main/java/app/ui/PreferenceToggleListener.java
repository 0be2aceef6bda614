/*
 * Persists a switch's new checked state as a boolean in SharedPreferences, and the mode picks the
 * key. Modes 0 to 3 map to the four named keys, and any other mode writes "hide_requests". Each
 * change is saved with apply(), which writes asynchronously.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final SharedPreferences preferences;

    public PreferenceToggleListener(SharedPreferences preferences, int i) {
        this.mode = i;
        this.preferences = preferences;
    }
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                this.preferences.edit().putBoolean("hide_upload_entry", z).apply();
                break;
            case 1:
                this.preferences.edit().putBoolean("only_new", z).apply();
                break;
            case 2:
                this.preferences.edit().putBoolean("assist_update", z).apply();
                break;
            case 3:
                this.preferences.edit().putBoolean("hide_category", z).apply();
                break;
            default:
                this.preferences.edit().putBoolean("hide_requests", z).apply();
                break;
        }
    }
}
