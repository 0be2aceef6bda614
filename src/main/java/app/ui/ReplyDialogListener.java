/*
 * Handles dialog clicks for UploadAppActivity's request replies. Kind 0 submits the given text
 * through replyToRequest, and any other kind opens an editor dialog pre-filled with that text. In
 * that editor, the positive button hands the EditText to AdminDialogClickListener kind 17, and the
 * negative button goes to UploadDialogListener kind 5.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralelix.client.UploadAppActivity;

public final class ReplyDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final UploadAppActivity activity;
    public final String text;

    public ReplyDialogListener(UploadAppActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (kind) {
            case 0:
                activity.replyToRequest(text);
                break;
            default:
                UploadAppActivity a = this.activity;
                // No editor is built or shown once the activity is finishing.
                if (a.isFinishing()) return;
                LinearLayout box = new LinearLayout(a);
                box.setOrientation(LinearLayout.VERTICAL);
                // Converts 16dp to pixels; e.g. density 2.0 gives 32px on the sides, 16px on top
                // and no bottom padding.
                int px = (int) (16f * a.getResources().getDisplayMetrics().density);
                box.setPadding(px, px / 2, px, 0);

                EditText in = new EditText(a);
                in.setHint("写段介绍：这个应用怎么满足 TA 的需求");
                in.setText(text);
                in.setMinLines(3);
                in.setGravity(Gravity.TOP);
                box.addView(in);

                new AlertDialog.Builder(a)
                    .setTitle("编辑需求回应")
                    .setView(box)
                    .setPositiveButton("提交回应", new AdminDialogClickListener(a, 17, in))
                    .setNegativeButton("暂不回应", new UploadDialogListener(a, 5))
                    .show();
        }
    }
}
