/*
 * Holds everything needed to finish an unfollow once its request returns: the fragment, the name,
 * both lists, the position, the adapter and the open dialog. On response it wraps these, together
 * with the success flag, in an UnfollowRunnable and runs it on the UI thread of the fragment's
 * activity. The response code and message are dropped.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 对话框结果回调接口
 */
public final class DialogResultCallback implements ResponseCallback3 {
    public final MineFragment owner;
    public final String name;
    public final List items;
    public final int position;
    public final List list;
    public final ArrayAdapter adapter;
    public final DialogInterface dialog;

    public DialogResultCallback(MineFragment owner, String name, List items, int position, List list, ArrayAdapter adapter, DialogInterface dialog) {
        this.owner = owner;
        this.name = name;
        this.items = items;
        this.position = position;
        this.list = list;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    /**
     * 请求结果回调，切回主线程处理
     */
    @Override
    public final void onResponse(int responseCode, String responseMessage, boolean requestSuccess) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the response arrives.
        owner.requireActivity().runOnUiThread(new UnfollowRunnable(owner, requestSuccess, name, items, position, list, adapter, dialog));
    }
}
