/*
 * On dismiss it only reads AppDetailActivity.DEFAULT_MODE into a local and changes no dialog or
 * activity state.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.AppDetailActivity;

public final class AppDetailDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface d) { int n = AppDetailActivity.DEFAULT_MODE; }
}
