package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The type button of a new system message: picks one of labels, keeps its index in sel[0], and
 * enables the daily popup count only for the "popup" type.
 */
public final class MessageTypeClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final int[] sel;
    public final String[] values;
    public final Button button;
    public final String[] labels;
    public final EditText limitInput;
    public final EditText startInput;
    public final EditText endInput;

    public MessageTypeClickListener(int[] sel, String[] values, Button button, String[] labels, EditText limitInput,
                                    EditText startInput, EditText endInput) {
        this.sel = sel;
        this.values = values;
        this.button = button;
        this.labels = labels;
        this.limitInput = limitInput;
        this.startInput = startInput;
        this.endInput = endInput;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(v.getContext()).setTitle("消息类型").setSingleChoiceItems(labels, sel[0], this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sel[0] = which;
        button.setText("类型: " + labels[which]);
        limitInput.setEnabled("popup".equals(values[which]));
        dialog.dismiss();
    }
}
