/*
 * Dialog button listener that dismisses the dialog for any button index.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * 点击后关闭对话框。
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface d, int w) { d.dismiss(); }
}
