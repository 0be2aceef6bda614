package runners;

import android.app.ProgressDialog;

/** Shows a value on the UI thread; kind 2 moves a progress dialog to the given percent. */
public final class ValueRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final ProgressDialog dialog;

    public ValueRunnable(int value, int kind, ProgressDialog dialog) {
        this.value = value;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.setProgress(value);
    }
}
