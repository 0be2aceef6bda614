/*
 * Binds the positive button of an AlertDialog only once the dialog is shown. It hands the four
 * inputs, the activity and the tag list to a new DialogClickListener. This is done in onShow
 * because AlertDialog.getButton returns the button only after the dialog has been shown. A
 * listener set directly on the button replaces the default handler, so tapping it no longer closes
 * the dialog by itself.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗显示后为确定按钮绑定点击监听。
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AppDetailActivity activity;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final EditText codeInput;
    /**
     * The list is stored as given, not copied, so later changes to it are seen when the button is
     * clicked.
     */
    public final List tags;

    public DialogShowListener(AlertDialog dialog, EditText nameInput, EditText emailInput,
            EditText passwordInput, EditText codeInput, AppDetailActivity activity, ArrayList tags) {
        this.activity = activity;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.codeInput = codeInput;
        this.tags = tags;
    }

    @Override
    public final void onShow(DialogInterface d) {
        EditText nameInput              = this.nameInput;
        EditText emailInput             = this.emailInput;
        EditText passwordInput          = this.passwordInput;
        EditText codeInput              = this.codeInput;
        List tags = this.tags;
        AppDetailActivity activity = this.activity;
        AlertDialog dialog              = this.dialog;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new DialogClickListener(dialog, nameInput, emailInput, passwordInput, codeInput, activity, tags));
    }
}
