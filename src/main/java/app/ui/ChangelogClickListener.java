/*
 * One click listener class serves two ChangelogActivity buttons, chosen by mode. A non-zero mode
 * opens a dialog whose EditText is prefilled from activity.log. Its save button passes that
 * EditText to AdminDialogClickListener with mode 6.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.bralelix.client.ChangelogActivity;

public final class ChangelogClickListener implements View.OnClickListener {
    // 0 closes the screen, any other value opens the changelog editor
    public final int mode;
    public final ChangelogActivity activity;

    public ChangelogClickListener(ChangelogActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        ChangelogActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            default:
                final EditText editText = new EditText(activity);
                editText.setText(activity.log);
                editText.setMinLines(4);
                // The cancel button has a null listener, so it only dismisses the dialog and
                // changes nothing.
                new AlertDialog.Builder(activity).setTitle("编辑更新日志").setView(editText).setPositiveButton("保存", new AdminDialogClickListener(activity, 6, editText)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                return;
        }
    }
}
