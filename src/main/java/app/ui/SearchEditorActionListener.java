/*
 * Handles the keyboard's search action for two screens: mode 0 serves RequestsActivity, any other
 * mode serves SearchActivity. It returns true only for action id 3 (EditorInfo.IME_ACTION_SEARCH),
 * so other actions keep their default handling.
 */
package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bralelix.client.RequestsActivity;
import com.bralelix.client.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Activity activity;

    public SearchEditorActionListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled;
        switch (this.mode) {
            case 0:
                RequestsActivity requestsActivity = (RequestsActivity) this.activity;
                if (i != 3) {
                    handled = false;
                    break;
                }
                // Hides the keyboard using searchInput's window token before reloading. A null
                // manager simply skips the hiding.
                InputMethodManager inputMethodManager = (InputMethodManager) requestsActivity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(requestsActivity.searchInput.getWindowToken(), 0);
                }
                requestsActivity.loadRequests();
                handled = true;
                break;
            default:
                SearchActivity searchActivity = (SearchActivity) this.activity;
                if (i != 3) {
                    handled = false;
                    break;
                }
                // The search screen runs its query without hiding the keyboard here.
                searchActivity.performSearch();
                handled = true;
                break;
        }
        return handled;
    }
}
