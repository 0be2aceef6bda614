/*
 * Holds a row's title, progress bar and three buttons. They are looked up once by the platform's
 * android.R ids, so binding does not repeat findViewById.
 */
package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 行持有者：title + 进度条 + 1~3个按钮 */
public final class RowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView title;
    public final ProgressBar progress;
    public final Button button1;
    public final Button button2;
    public final Button button3;

    /**
     * Any view the row lacks is left null, so a row with fewer than three buttons has null button
     * fields.
     */
    public RowHolder(LinearLayout row) {
        super(row);
        title = row.findViewById(android.R.id.text1);
        progress = row.findViewById(android.R.id.progress);
        button1 = row.findViewById(android.R.id.button1);
        button2 = row.findViewById(android.R.id.button2);
        button3 = row.findViewById(android.R.id.button3);
    }
}
