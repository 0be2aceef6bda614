/*
 * Forwards edits in a text field to the owning activity according to a fixed action code, mostly
 * to re-run a list filter on each change. afterTextChanged picks the screen by action. Some cases
 * pass the raw or trimmed text, some call a filter with no argument, one debounces a refresh, and
 * one toggles the search page's history and suggestion panels. onTextChanged is used only to mark
 * the app edit form as modified, and beforeTextChanged does nothing.
 */
package app.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.SingleArgTask;

import com.bralelix.client.AppManageActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.EditAppActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.SearchActivity;
import com.bralelix.client.UsersActivity;

public final class ActionTextWatcher implements TextWatcher {

	/**
	 * Values 0 to 7 each select a screen; any other value is treated as the users screen.
	 */
	public final int action;
	public final Activity activity;

	public ActionTextWatcher(Activity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

    @Override
    public final void afterTextChanged(Editable editable) {

        switch (this.action) {
            case 0 -> {
                AppManageActivity appManageActivity = (AppManageActivity)this.activity;
                // Case 0 passes the text untrimmed, unlike cases 4, 5 and 7, which trim it first.
                String keyword = editable.toString();
                appManageActivity.filterApps(keyword);
            }
            case 1 -> {
                CatAppsAdminActivity appsAdminActivity = (CatAppsAdminActivity)this.activity;
                // Cases 1, 2 and the default call filter methods that take no argument, so the
                // edited text is not handed to them here.
                appsAdminActivity.filterApps();
            }
            case 2 -> {
                CategoryAdminActivity categoryAdminActivity = (CategoryAdminActivity)this.activity;
                categoryAdminActivity.filterCategories();
            }
            // Action 3 does its work in onTextChanged instead.
            case 3 -> {
            }
            case 4 -> {
                MessageAdminActivity messageAdminActivity = (MessageAdminActivity)this.activity;
                String keyword = editable.toString().trim();
                messageAdminActivity.filterMessages(keyword);
            }
            case 5 -> {
                MyAppsActivity myAppsActivity = (MyAppsActivity)this.activity;
                String keyword = editable.toString().trim();
                myAppsActivity.filterApps(keyword);
            }
            case 6 -> {
                RequestsActivity requestsActivity = (RequestsActivity)this.activity;
                // A refresh still waiting from an earlier keystroke is removed first, so only the
                // last edit within the window triggers one. pendingRefresh keeps the posted
                // Runnable so the next keystroke can find and cancel it.
                Runnable searchRunnable = requestsActivity.pendingRefresh;
                if (searchRunnable != null) {
                    requestsActivity.mainHandler.removeCallbacks(searchRunnable);
                }

                // Debounce the refresh by 500 ms
                requestsActivity.pendingRefresh = new SingleArgTask(17, this);
                requestsActivity.mainHandler.postDelayed(requestsActivity.pendingRefresh, 500L);
            }
            case 7 -> {
                String keyword = editable.toString().trim();
                // Whitespace-only input counts as empty after trim, so both panels stay visible
                // for it.
                boolean hasText = !keyword.isEmpty();
                SearchActivity activity = (SearchActivity)this.activity;
                activity.historyBox.setVisibility(hasText ? View.GONE : View.VISIBLE);
                activity.guessBox.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
            default -> {
                UsersActivity usersActivity = (UsersActivity)this.activity;
                usersActivity.filterUsers();
            }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every character change; every action except 3 ignores it.
        switch (this.action) {
            // Mark the edit form as changed
            case 3 -> ((EditAppActivity)this.activity).hasChanges = true;
            default -> {
            }
        }
    }
}
