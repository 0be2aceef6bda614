/*
 * Holds a list row's two text views, found once by the platform ids text1 and text2 so binding
 * code can set them without repeated lookups.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;


public final class TwoLineHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final TextView title;

    public final TextView subtitle;

    public TwoLineHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(android.R.id.text1);
        this.subtitle = (TextView) view.findViewById(android.R.id.text2);
    }
}
