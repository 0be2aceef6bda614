package base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The dialog builder the screens use: AppCompat's AlertDialog.Builder. */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
