/*
 * Holds the views of a list row laid out as a LinearLayout: a label and a primary button found by
 * the platform ids text1 and button1, plus a secondary button passed in directly.
 */
package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


public final class ButtonRowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final TextView label;

    public final Button primaryButton;

    public final Button secondaryButton;

    public ButtonRowHolder(LinearLayout linearLayout, Button button) {
        super(linearLayout);
        this.label = (TextView) linearLayout.findViewById(android.R.id.text1);
        this.primaryButton = (Button) linearLayout.findViewById(android.R.id.button1);
        this.secondaryButton = button;
    }
}
