/*
 * Shows a list of apps as two-line rows built in code, with no layout file. items is a raw list
 * that binding reads as AppInfo, and refresh redraws every row after items changes. Each bound row
 * gets a ClickDispatcher, holding this adapter and the row's app, as its tap handler.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** App rows: name and category, then the description; a tap hands the slug to activity. */
public final class UploadAdapter extends RecyclerView.Adapter<TwoLineHolder> {
    /** The screen the rows belong to; for app lists, the StringCallback told of a tap. */
    public final Object activity;
    /**
     * Raw list: each entry must be an AppInfo, or binding throws ClassCastException.
     */
    public List items = new ArrayList();

    public UploadAdapter(Object activity) {
        this.activity = activity;
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TwoLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not scaled by density.
        row.setPadding(32, 20, 32, 20);
        TextView title = new TextView(parent.getContext());
        // The two views take the platform's text1 and text2 ids.
        title.setId(android.R.id.text1);
        title.setTextSize(16);
        TextView subtitle = new TextView(parent.getContext());
        subtitle.setId(android.R.id.text2);
        subtitle.setMaxLines(2);
        row.addView(title);
        row.addView(subtitle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the width and is as tall
        // as its content.
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new TwoLineHolder(row);
    }

    @Override
    public void onBindViewHolder(TwoLineHolder holder, int position) {
        AppInfo app = (AppInfo) items.get(position);
        // The category is appended only when present: name Foo and category Tools give "Foo ·
        // Tools", while a null or empty category leaves just "Foo".
        holder.title.setText(app.category == null || app.category.isEmpty() ? app.name : app.name + " · " + app.category);
        holder.subtitle.setText(app.description);
        holder.itemView.setOnClickListener(new ClickDispatcher(this, 0, app));
    }
}
