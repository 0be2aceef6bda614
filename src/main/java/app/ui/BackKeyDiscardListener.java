/*
 * Keeps the app-claim dialog from losing input to the Back key. On Back, when any of the four
 * fields holds non-blank text or the developer list is not empty, it shows a confirmation and
 * consumes the key; 放弃 goes to SwitchClickListener with the claim dialog. The shared one-element
 * discardPrompted array, also given to the prompt's DismissFlagListener, stops a second prompt
 * while it is set.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class BackKeyDiscardListener implements DialogInterface.OnKeyListener {
    public final AppDetailActivity activity;
    public final EditText contactText;
    public final EditText descText;
    public final EditText linkText;
    public final EditText groupText;
    public final List developers;
    /**
     * One-element array shared by reference with the dialog's creator and the prompt's dismiss
     * listener, so a change made by one is seen by the others.
     */
    public final boolean[] discardPrompted;
    public final AlertDialog dialog;

    public BackKeyDiscardListener(AppDetailActivity appDetailActivity, EditText editText, EditText editText2, EditText editText3, EditText editText4, ArrayList arrayList, boolean[] prompted, AlertDialog alertDialog) {
        this.activity = appDetailActivity;
        this.contactText = editText;
        this.descText = editText2;
        this.linkText = editText3;
        this.groupText = editText4;
        this.developers = arrayList;
        this.discardPrompted = prompted;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The prompt is shown on Back only if a text field has non-blank content or at
        // least one developer has been added. Otherwise Back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && (this.contactText.getText().toString().trim().length() > 0 || this.descText.getText().toString().trim().length() > 0 || this.linkText.getText().toString().trim().length() > 0 || this.groupText.getText().toString().trim().length() > 0 || !this.developers.isEmpty())) {
            // When the flag is already set, the key falls through to return false.
            if (!this.discardPrompted[0]) {
                this.discardPrompted[0] = true;
                new AlertDialog.Builder(this.activity).setMessage("输入内容将丢失，确定放弃申领？").setPositiveButton("放弃", new SwitchClickListener(1, this.dialog)).setNegativeButton("继续填写", null).setOnDismissListener(new DismissFlagListener(this.discardPrompted)).show();
                // Returning true consumes Back, so the claim dialog stays open behind the prompt.
                return true;
            }
        }
        return false;
    }
}
