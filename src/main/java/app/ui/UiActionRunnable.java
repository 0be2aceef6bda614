/*
 * Finishes several separate asynchronous actions. Each mode receives its own screen object as the
 * target, plus a success flag. Modes 2, 3 and 5 toast the outcome and reload their list on
 * success. Mode 0 fetches donations only on success, and mode 1 recreates the donation list on
 * success or toasts on failure. Mode 4 sends the registration screen to the main tabs or to the
 * login fragment. A mode outside 0 to 5 does nothing, and each case casts the target, so its type
 * must match the mode.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.DonationListActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.UsersActivity;

import java.util.WeakHashMap;


public final class UiActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    /**
     * The mode is the last argument. The target's type must match the case that mode selects.
     */
    public UiActionRunnable(Object obj, boolean z, int i) {
        this.mode = i;
        this.target = obj;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
            case 0:
                AboutActivity aboutActivity = (AboutActivity) obj;
                if (z) {
                    // On success a GET to the donations endpoint is sent, with the result handled
                    // by AboutResultCallback in mode 0. A failure is silent.
                    ApiClient.sendApiRequest("/api/donations", "GET", null, new AboutResultCallback(aboutActivity, 0));
                    return;
                } else {
                    return;
                }
            case 1:
                DonationListActivity donationListActivity = (DonationListActivity) obj;
                if (z) {
                    // Recreating the activity rebuilds the donation list from scratch after a
                    // deletion.
                    donationListActivity.recreate();
                    return;
                } else {
                    Toast.makeText(donationListActivity, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                FeedbackActivity feedbackActivity = (FeedbackActivity) obj;
                Toast.makeText(feedbackActivity, z ? "\u5df2\u56de\u590d" : "\u56de\u590d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (z) {
                    feedbackActivity.loadFeedback();
                    return;
                }
                return;
            case 3:
                OpenApiActivity openApiActivity = (OpenApiActivity) obj;
                Toast.makeText(openApiActivity, z ? "\u5df2\u79fb\u9664" : "\u79fb\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (z) {
                    openApiActivity.loadGrants();
                    return;
                }
                return;
            case 4:
                RegisterFragment registerFragment = (RegisterFragment) obj;
                if (z) {
                    // On success guest mode is turned off before the tabs are shown, so the main
                    // screen starts in the logged-in state.
                    ApiClient.setGuestMode(registerFragment.requireActivity(), false);
                    Toast.makeText(registerFragment.getContext(), "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    ((MainActivity) registerFragment.requireActivity()).showMainTabs();
                    return;
                } else {
                    // Here the flag being false does not mean an error. This branch toasts a
                    // success text and moves on to the login screen.
                    Toast.makeText(registerFragment.getContext(), "\u6ce8\u518c\u6210\u529f\uff0c\u8bf7\u767b\u5f55", Toast.LENGTH_SHORT).show();
                    androidx.fragment.app.FragmentManager fragmentManager = registerFragment.requireActivity().getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces whatever fragment is in the container with a new LoginFragment.
                    transaction.replace(com.raltenia.ysc.R.id.container, new LoginFragment());
                    transaction.commit();
                    return;
                }
            case 5:
                // The target is the list adapter, and its owner field must be the UsersActivity.
                UsersActivity usersActivity = (UsersActivity) ((MultiListAdapter) obj).owner;
                Toast.makeText(usersActivity, z ? "\u5df2\u6267\u884c" : "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                if (z) {
                    usersActivity.loadUsers();
                    return;
                }
                return;
        }
    }
}
