/*
 * Forwards a search-screen response to the UI thread as an AppUploadTask. The task receives the
 * names list, item list, checked-state array and completion runnable given at construction. Action
 * 0 builds the task with mode 0 and any other value with mode 1; both pass on the response string
 * and the success flag.
 */
package app.ui;

import com.bralelix.client.SearchActivity;

import java.util.ArrayList;
import java.util.List;

// SearchActivity
public final class SearchCallback implements ResponseCallback3 {
    public final int action;
    public final SearchActivity activity;
    /**
     * The lists and array are stored and handed to each task as held, so every task built here
     * shares them with whoever created this callback.
     */
    public final List names;
    public final List items;
    public final boolean[] checked;
    public final Runnable onDone;

    /**
     * The completion runnable must be a LoginDialogTask here, though it is stored and passed on as
     * a plain Runnable.
     */
    public SearchCallback(SearchActivity searchActivity, ArrayList arrayList, ArrayList arrayList2, boolean[] zArr, LoginDialogTask loginDialogTask, int i) {
        this.action = i;
        this.activity = searchActivity;
        this.names = arrayList;
        this.items = arrayList2;
        this.checked = zArr;
        this.onDone = loginDialogTask;
    }

    @Override
    public final void onResponse(int i, String str, boolean z) {
        switch (this.action) {
            case 0:
                List list = this.names;
                List list2 = this.items;
                boolean[] zArr = this.checked;
                Runnable runnable = this.onDone;
                this.activity.runOnUiThread(new AppUploadTask(0, runnable, str, list, list2, z, zArr));
                return;
            default:
                List list3 = this.names;
                List list4 = this.items;
                boolean[] zArr2 = this.checked;
                Runnable runnable2 = this.onDone;
                this.activity.runOnUiThread(new AppUploadTask(1, runnable2, str, list3, list4, z, zArr2));
                return;
        }
    }
}
