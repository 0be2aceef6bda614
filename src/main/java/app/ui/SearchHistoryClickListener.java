/*
 * Drives deletion from the search history in two steps. Mode 0 reacts to the chosen action and
 * opens a confirmation dialog; any other mode is that confirmation and removes one keyword. Index
 * 0 confirms removing the keyword given at construction, and any other index confirms clearing
 * everything through SwitchClickListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bralelix.client.SearchActivity;

import java.util.ArrayList;

public final class SearchHistoryClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SearchActivity activity;
    public final String keyword;

    public SearchHistoryClickListener(SearchActivity targetActivity, String targetKeyword, int variantMode) {
        mode = variantMode;
        this.activity = targetActivity;
        this.keyword = targetKeyword;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonIndex) {
        int i = mode;
        String targetKeyword = keyword;
        SearchActivity searchActivity = activity;


        // 0：选择删除单条或清空全部；其他：确认删除单条历史
        switch (i) {
            case 0:
                if (buttonIndex == 0) {
                    // The confirm button reuses this class in mode 1 with the same keyword, so the
                    // keyword carries into the second dialog.
                    new AlertDialog.Builder(searchActivity)
                            .setTitle("确认删除")
                            .setMessage("确定删除历史「" + targetKeyword + "」吗？")
                            .setPositiveButton("删除", new SearchHistoryClickListener(searchActivity, targetKeyword, 1))
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    new AlertDialog.Builder(searchActivity)
                            .setTitle("确认清空")
                            .setMessage("确定清空全部搜索历史吗？此操作不可恢复。")
                            .setPositiveButton("清空", new SwitchClickListener(6, searchActivity)) // 标签6:清空历史
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
            default: {
                    // History is reloaded, edited and saved back, so the removal works on the
                    // stored list. remove drops only the first equal entry, and an absent keyword
                    // still saves and refreshes an unchanged list.
                    ArrayList<String> history = searchActivity.loadHistory();
                    history.remove(targetKeyword);
                    searchActivity.saveHistory(history);
                    searchActivity.refreshHistoryView();
                }
                break;
        }
    }

}
