/*
 * RecyclerView holder that caches a row's title text and action button, found once by the platform
 * ids text1 and button1.
 */
package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextButtonHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final Button actionButton;
    public final TextView title;

    public TextButtonHolder(LinearLayout linearLayout) {
        super(linearLayout);
        // Either field is null if the layout has no view with that id.
        this.title = (TextView) linearLayout.findViewById(android.R.id.text1);
        this.actionButton = (Button) linearLayout.findViewById(android.R.id.button1);
    }
}
