/*
 * Holds one list row and caches its android.R.id.text1 TextView, so binding a row needs no further
 * view lookup.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/** 只含一个 android.R.id.text1 文本的列表项 holder。 */
public final class TextViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView text;

    public TextViewHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(android.R.id.text1);
    }
}
