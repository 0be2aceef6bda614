/*
 * Turns a user search response into a selection dialog on the activity. The JSON array is filtered
 * against excludedIds, and each remaining user becomes a label with a matching id entry. The two
 * lists, together with addedIds and the button, go to a DialogActionListener that handles the
 * chosen item.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class UserSearchRunnable implements Runnable {
    public final AppDetailActivity activity;
    public final boolean isSearch;
    public final String searchResult;
    public final int errorCode;
    public final List excludedIds;
    public final List addedIds;
    public final Button button;

    /**
     * isSearch receives the success flag, and errorCode the status code that is shown when the
     * search fails.
     */
    public UserSearchRunnable(int code, Button actionButton, AppDetailActivity appDetailActivity, String result, List excluded, List added, boolean success) {
        activity = appDetailActivity;
        isSearch = success;
        searchResult = result;
        errorCode = code;
        excludedIds = excluded;
        addedIds = added;
        button = actionButton;
    }

    @Override
    public final void run() {
        List excluded = excludedIds;
        final List added = addedIds;
        final Button actionButton = button;
        final AppDetailActivity appDetailActivity = activity;
        // A successful response with a null body counts as a failure and shows the error toast.
        if (isSearch && searchResult != null) {
            try {
                JSONArray users = new JSONArray(searchResult);
                ArrayList labels = new ArrayList();
                final ArrayList ids = new ArrayList();
                for (int i = 0; i < users.length(); i++) {
                    // optString returns an empty string for a missing id, so such an entry is kept
                    // under an empty id unless that id is excluded.
                    String id = users.getJSONObject(i).optString("id");
                    if (!excluded.contains(id)) {
                        // Ids longer than 8 characters are cut to their first 8 plus a trailing
                        // marker; for example, a 12-character id shows 8 characters.
                        labels.add(users.getJSONObject(i).optString("name") + "\uff08" + (id.length() > 8 ? id.substring(0, 8) + "\u2026" : id) + "\uff09");
                        // labels and ids grow together, so an item's index in the dialog is also
                        // its index in ids.
                        ids.add(id);
                    }
                }
                // When the array is empty or every user is excluded, a toast replaces the dialog.
                if (labels.isEmpty()) {
                    Toast.makeText(appDetailActivity, "\u65e0\u5339\u914d\u7528\u6237", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(appDetailActivity).setTitle("\u9009\u62e9\u8981\u6dfb\u52a0\u7684\u5f00\u53d1\u8005").setItems((CharSequence[]) labels.toArray(new String[0]), new DialogActionListener(ids, excluded, labels, added, actionButton)).setNegativeButton("\u53d6\u6d88", null).show();
                return;
            } catch (Exception unused) {
                // Malformed JSON or a non-object array entry ends here.
                Toast.makeText(appDetailActivity, "\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(appDetailActivity, "\u641c\u7d22\u5931\u8d25: " + errorCode, Toast.LENGTH_SHORT).show();
        }
    }
}
