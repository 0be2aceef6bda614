/*
 * Shows the fragment's follower list (mode 0) or following list (any other mode) in a dialog. The
 * id list and name list are parallel, so name i belongs to id i, and both dialog titles show the
 * id count. The click handlers receive the id list along with the chosen row.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class FollowListRunnable implements Runnable {
    public final int mode;
    public final MineFragment owner;
    public final List followers;
    public final List followerNames;
    public FollowListRunnable(MineFragment targetMineFragment, ArrayList idList, ArrayList nameList, int variantMode) {
        mode = variantMode;
        this.owner = targetMineFragment;
        this.followers = idList;
        this.followerNames = nameList;
    }

    @Override
    public final void run() {
        int i = mode;
        List nameList = followerNames;
        List idList = followers;
        MineFragment targetFragment = owner;


        // 0：粉丝列表；其他：关注列表
        switch (i) {
            case 0:
                // The isAdded check keeps requireContext from throwing after the fragment is
                // detached; a detached fragment shows nothing.
                if (targetFragment.isAdded()) {
                        // Unlike the following list, an empty follower list still opens a dialog
                        // titled with 0. The toArray call requires every name to be a String.
                        new AlertDialog.Builder(targetFragment.requireContext())
                                .setTitle("我的粉丝（" + idList.size() + "）")
                                .setItems((CharSequence[]) nameList.toArray(new String[0]), new AdminDialogClickListener(targetFragment, 11, idList))
                                .show();
                    }
                    break;
            default:
                if (targetFragment.isAdded()) {
                    // An empty following list shows a toast instead of a dialog.
                    if (idList.isEmpty()) Toast.makeText(targetFragment.requireContext(), "还没有关注任何人", Toast.LENGTH_SHORT).show();
                    else {
                        ListView lv = new ListView(targetFragment.requireContext());
                        // The adapter is backed by nameList itself, and the same list and adapter
                        // are passed to the long-press listener.
                        ArrayAdapter ad = new ArrayAdapter(targetFragment.requireContext(), android.R.layout.simple_list_item_1, nameList);
                        lv.setAdapter(ad);
                        lv.setOnItemClickListener(new ListItemClickListener(targetFragment, idList, 0));
                        // 长按取消关注
                        lv.setOnItemLongClickListener(new FollowItemLongClickListener(targetFragment, idList, nameList, ad));
                        // The close button has no listener, so it only dismisses the dialog.
                        new android.app.AlertDialog.Builder(targetFragment.requireContext()).setTitle("我的关注（" + idList.size() + "）").setView(lv).setPositiveButton("关闭",null).show();
                    }
                }
                break;
        }
}
}
