/*
 * Row holder that looks up a checkbox, a title text and a button once by framework ids, so binding
 * code can reuse them. A layout that lacks one of the ids leaves that field null.
 */
package app.ui;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeveloperViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final TextView titleView;
    public final Button actionButton;

    public DeveloperViewHolder(LinearLayout view) {
        super(view);
        checkBox = view.findViewById(android.R.id.checkbox);
        titleView = view.findViewById(android.R.id.text1);
        actionButton = view.findViewById(android.R.id.button1);
    }
}
