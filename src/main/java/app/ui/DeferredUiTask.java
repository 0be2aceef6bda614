/*
 * Fills a view from one of two prepared states, chosen by the integer passed last to the
 * constructor. Mode 0 renders one page of an 11-page guide into title, progress and content text
 * views and sets the previous and next buttons. Every other mode runs after installed apps have
 * been gathered. It dismisses the progress dialog and opens a searchable picker dialog over the
 * app names. The six untyped fields are cast differently in each branch, so the argument order
 * must match the branch that will run.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.UploadAppActivity;

import java.util.ArrayList;
import java.util.List;

public final class DeferredUiTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final KeyEvent.Callback view;
    public final Object items;
    public final Object filtered;
    public final Object selected;
    public final Object packageManager;

    /**
     * Mode 0 expects int[], TextView, TextView, TextView, Button and Button in this order. Any
     * other mode expects UploadAppActivity, ProgressDialog, List, List, List and PackageManager.
     */
    public DeferredUiTask(Object owner, KeyEvent.Callback view, Object items, Object filtered, Object selected, Object packageManager, int i) {
        this.mode = i;
        this.owner = owner;
        this.view = view;
        this.items = items;
        this.filtered = filtered;
        this.selected = selected;
        this.packageManager = packageManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The page index is read from page[0] when run() executes, not when the task is
                // built. It must be 0 to 10, because the progress text and the last-page test
                // assume exactly 11 pages.
                int[] page = (int[]) this.owner;
                TextView title = (TextView) this.view;
                TextView progress = (TextView) this.items;
                TextView content = (TextView) this.filtered;
                Button previous = (Button) this.selected;
                Button next = (Button) this.packageManager;

                int idx = page[0];
                title.setText(com.google.android.material.timepicker.AppHelpers.GUIDE_TITLES[idx].replace("帮助", ""));
                // For example, idx 0 shows "第 1 页，共 11 页" and idx 10 shows "第 11 页，共 11 页".
                progress.setText("第 " + (idx + 1) + " 页，共 11 页");

                StringBuilder sb = new StringBuilder();
                // Each guide line is followed by a blank line, so a page with two lines ends in
                // "\n\n" after the second one.
                for (String line : com.google.android.material.timepicker.AppHelpers.GUIDE_LINES[idx]) sb.append(line).append("\n\n");
                content.setText(sb.toString());

                // Previous is disabled only on page 0, and only index 10 switches the next button
                // to its finishing label and matching content description.
                previous.setEnabled(idx > 0);
                boolean isLast = (idx == 10);
                next.setText(isLast ? "开始使用" : "下一个");
                next.setContentDescription(isLast ? "开始使用" : "下一个");
                return;
            default:
                UploadAppActivity self = (UploadAppActivity) this.owner;
                ProgressDialog pd = (ProgressDialog) this.view;
                List installedApps = (List) this.items;
                List displayNames = (List) this.filtered;
                List pkgKeys = (List) this.selected;
                PackageManager pm = (PackageManager) this.packageManager;

                // Any exception from dismiss is swallowed so the picker is still built.
                try {
                    pd.dismiss();
                } catch (Exception e) {
                }

                // An empty app list shows a toast and opens no dialog.
                if (installedApps.isEmpty()) {
                    Toast.makeText(self, "没有找到已安装的应用", Toast.LENGTH_SHORT).show();
                    return;
                }

                LinearLayout layout = new LinearLayout(self);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout searchRow = new LinearLayout(self);
                searchRow.setOrientation(LinearLayout.HORIZONTAL);
                EditText searchInput = new EditText(self);
                searchInput.setHint("搜索应用名称");
                searchInput.setSingleLine(true);
                // Width 0 with weight 1 lets the input take all horizontal space the button
                // leaves; -2 is WRAP_CONTENT.
                searchInput.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                searchRow.addView(searchInput);
                Button searchBtn = new Button(self);
                searchBtn.setText("搜索");
                searchRow.addView(searchBtn);
                layout.addView(searchRow);

                ListView appListView = new ListView(self);
                // A width of -1 (MATCH_PARENT) and a height of 0 with weight 1 make the list fill
                // the vertical space below the search row.
                appListView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                layout.addView(appListView);

                // The adapter is bound to this copy, so filtering can rewrite the shown labels
                // while displayNames keeps the full list.
                ArrayList displayedLabels = new ArrayList(displayNames);
                ArrayAdapter adapter = new ArrayAdapter(self,
                        android.R.layout.simple_list_item_1, displayedLabels);
                appListView.setAdapter(adapter);

                // The dialog is held in a one-element array because the item listener is created
                // before the dialog exists; the array is filled at creation below.
                AlertDialog[] dialogRef = new AlertDialog[1];
                // One filter runnable is shared by the keyboard action and the search button, so
                // both paths filter the same way.
                UploadSearchFilterRunnable filterRunnable = new UploadSearchFilterRunnable(
                        self, searchInput, displayedLabels, displayNames, pkgKeys, adapter, appListView);
                searchInput.setOnEditorActionListener(
                        new EditorActionListener(self, searchInput, filterRunnable, 1));
                searchBtn.setOnClickListener(
                        new ActionClickListener2(filterRunnable, 1));
                appListView.setOnItemClickListener(
                        new PackagePickListener(self, displayedLabels,
                                displayNames, installedApps, pm, dialogRef, 1));

                dialogRef[0] = new AlertDialog.Builder(self)
                        .setTitle("选择已安装应用")
                        .setView(layout)
                        .setNegativeButton("取消", null)
                        .create();
                dialogRef[0].show();
                return;
        }
    }
}
