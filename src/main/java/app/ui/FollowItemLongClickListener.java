/*
 * Handles both the long press on a followed user and the dialog button after it. The long press
 * saves the row position and asks for confirmation. The button then posts an empty JSON body to
 * that user's follow endpoint, looking the user up by the saved position. The answer is handled by
 * DialogResultCallback.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

/** A long press in My follows offers 取消关注, which unfollows that user. */
public final class FollowItemLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
    public final MineFragment fragment;
    public final List ids;
    public final List names;
    public final ArrayAdapter adapter;
    /**
     * Written by the long press and read by the dialog button; a newer long press replaces it.
     */
    private int position;

    public FollowItemLongClickListener(MineFragment fragment, List ids, List names, ArrayAdapter adapter) {
        this.fragment = fragment;
        this.ids = ids;
        this.names = names;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        new AlertDialog.Builder(fragment.requireContext()).setTitle("取消关注「" + names.get(position) + "」？")
                .setPositiveButton("取消关注", this).setNegativeButton("返回", null).show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Following is a toggle: posting it again for a followed user unfollows.
        okhttp3.Request request = ApiClient.newGetRequest(ApiClient.base + "/api/users/" + ids.get(position) + "/follow")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), "{}")).build();
        // DialogResultCallback gets the user's name and position, along with the id and name lists
        // and the adapter that shows the row.
        ApiClient.enqueueRequest(request, new DialogResultCallback(fragment, String.valueOf(names.get(position)), ids, position, names, adapter, null));
    }
}
