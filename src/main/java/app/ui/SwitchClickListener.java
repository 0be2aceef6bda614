/*
 * A dialog click listener whose kind picks both the action and how target is cast. Kind 0 logs out
 * and restarts MainActivity, 1 and 2 dismiss a dialog, and 3 unchecks a box. Kind 4 creates
 * CrashReporter's asked flag file, 5 shows the login page of a Dispatcher's MainActivity, and 6
 * clears search history. Any other kind opens a guide page from SettingsActivity. A target of the
 * wrong type for its kind makes the cast throw ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.bralelix.client.AccountActivity;
import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.AppManageActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.SearchActivity;
import com.bralelix.client.SettingsActivity;
import com.google.android.material.timepicker.AppHelpers;

import base.Dispatcher;

import java.io.File;
import java.util.ArrayList;

public final class SwitchClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog dlg;
        switch (kind) {
            case 0:
                AccountActivity accountActivity = (AccountActivity) target;
                // The session is cleared and guest mode turned off before MainActivity starts, so
                // the new screen sees a logged-out state.
                ApiClient.clearSession();
                ApiClient.setGuestMode(accountActivity, false);
                Intent intent = new Intent(accountActivity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to the account screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                accountActivity.startActivity(intent);
                accountActivity.finish();
                return;
            case 1:
                dlg = (AlertDialog) target;
                dlg.dismiss();
                return;
            case 2:
                ProgressDialog progress = (ProgressDialog) target;
                progress.dismiss();
                return;
            case 3:
                ((CheckBox) target).setChecked(false);
                return;
            case 4:
                File target2 = (File) target;
                // createNewFile leaves an existing file alone and returns false, so repeated
                // clicks are harmless; any I/O error is swallowed.
                try { CrashReporter.askedFlagFor(target2).createNewFile(); } catch (Exception ignored) {}
                return;
            case 5:
                Dispatcher dispatcher = (Dispatcher) target;
                ((MainActivity) dispatcher.owner).showLoginPage();
                return;
            case 6:
                SearchActivity searchActivity = (SearchActivity) target;
                // Saving an empty list and then refreshing clears both the stored history and the
                // shown history.
                searchActivity.saveHistory(new ArrayList<>());
                searchActivity.refreshHistoryView();
                return;
            default:
                // Every kind outside 0 to 6 lands here; which indexes AppHelpers.GUIDE_PAGES, so it must stay
                // within that array's bounds.
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // When used as a list item listener, which is the picked row, e.g. row 2 opens
                // GUIDE_PAGES[2]; button clicks pass negative values.
                AppHelpers.showGuide(settingsActivity, AppHelpers.GUIDE_PAGES[which], false);
                return;
        }
    }
}
