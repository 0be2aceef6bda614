/*
 * Refilters the name list in place from the search box text. The text is trimmed and lowercased,
 * and name i is kept when key i contains it, so allKeys must be at least as long as allNames. An
 * empty text keeps every name.
 */
package app.ui;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bralelix.client.UploadAppActivity;

import java.util.ArrayList;
import java.util.List;

public final class UploadSearchFilterRunnable implements Runnable {
    public final UploadAppActivity activity;
    public final EditText searchBox;
    public final List filteredNames;
    public final List allNames;
    public final List allKeys;
    public final ArrayAdapter adapter;
    public final ListView listView;

    public UploadSearchFilterRunnable(UploadAppActivity targetActivity, EditText editTextObject, ArrayList filteredList, List allNameList, List allKeyList, ArrayAdapter arrayAdapterObject, ListView listViewObject) {
        this.activity = targetActivity;
        this.searchBox = editTextObject;
        this.filteredNames = filteredList;
        this.allNames = allNameList;
        this.allKeys = allKeyList;
        this.adapter = arrayAdapterObject;
        this.listView = listViewObject;
    }

    @Override
    public final void run() {
        String key = searchBox.getText().toString().trim().toLowerCase();
        filteredNames.clear();

        // 按小写关键字过滤，匹配项显示对应名称
        for (int i = 0; i < allNames.size(); i++) {
            // For the input " QQ " the text becomes "qq", so a key "qqmail" matches while a key
            // "QQMail" does not.
            if (key.isEmpty() || ((String) allKeys.get(i)).contains(key))
                filteredNames.add(allNames.get(i));
        }
        adapter.notifyDataSetChanged();
        // After the adapter is notified, the list scrolls back to the first row.
        listView.setSelection(0);
    }

}
