/*
 * Handles clicks in the user-agreement flow in two modes, and the constructor used fixes the mode.
 * In mode 0 a read button checks how far the agreement text has been scrolled. If the check
 * passes, it runs an optional completion task and dismisses the dialog kept in a one-element
 * array. In mode 1 it either opens the agreement text dialog, handing the same state to a
 * TicketOpenRunnable, or saves the agreed version at once. The agreed flag is a one-element array
 * read at click time, so writes made elsewhere through the same array count on the next click.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;

import util.TextUtils2;

/**
 * Dual-mode OnClickListener for the agreement dialog:
 * - Mode 0: "read" button — asks to scroll to the bottom first, otherwise runs the callback and dismisses the dialog
 * - Mode 1: shows the agreement dialog if not yet agreed, otherwise continues with the stored state
 */
public final class AboutDialogListener implements View.OnClickListener {
    public final int mode;
    // Mode 0: dialog holders + completeRunnable
    public final ScrollView scrollView;
    /**
     * In mode 0 this value is also the scroll slack. Half of it, in pixels, is taken off the
     * content bottom before the comparison.
     */
    public final int agreementVersion;
    public final boolean[] agreed;
    public final Activity owner;
    public final Runnable completeRunnable;
    /**
     * Mode 0 reads element 0 on every click, so the shown dialog must be stored there before the
     * button can be pressed.
     */
    public final AlertDialog[] dialogHolder;
    // Mode 1: agreement text, status view + callback
    public final String agreementText;
    public final TextView checkAgreedView;
    public final ReadCompleteCallback onComplete;

    // Mode 0: scrollView, agreementVersion, agreed[], owner, completeRunnable, dialogHolder
    public AboutDialogListener(ScrollView scrollView, int agreementVersion, boolean[] agreed,
                        Activity owner, Runnable completeRunnable, AlertDialog[] dialogHolder) {
        this.mode = 0;
        this.scrollView = scrollView;
        this.agreementVersion = agreementVersion;
        this.agreed = agreed;
        this.owner = owner;
        this.completeRunnable = completeRunnable;
        this.dialogHolder = dialogHolder;
        this.agreementText = null;
        this.checkAgreedView = null;
        this.onComplete = null;
    }

    // Mode 1: agreed[], owner, agreedText, agreedVersion, btnCheckAgreed, onComplete
    public AboutDialogListener(boolean[] agreed, Activity owner, String text, int agreedVersion,
                        TextView btnCheckAgreed, ReadCompleteCallback onComplete) {
        this.mode = 1;
        this.agreed = agreed;
        this.owner = owner;
        this.agreementText = text;
        this.agreementVersion = agreedVersion;
        this.checkAgreedView = btnCheckAgreed;
        this.onComplete = onComplete;
        this.scrollView = null;
        this.completeRunnable = null;
        this.dialogHolder = null;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            ScrollView scroll = scrollView;
            Runnable callback = completeRunnable;
            AlertDialog[] dialogRef = dialogHolder;
            View child = scroll.getChildAt(0);
            int scrollY = scroll.getScrollY();
            int dialogHeight = scroll.getHeight();
            int thresholdV = agreementVersion;
            // The visible bottom edge is scrollY plus the view height. For example, scrollY 800,
            // height 400, child bottom 1300 and value 100 give 1200 < 1250, so the user is still
            // short of the end and the click is refused unless already agreed.
            if (scrollY + dialogHeight < child.getBottom() - (thresholdV / 2)) {
                boolean hasAgreed = agreed[0];
                if (!hasAgreed) {
                    Toast.makeText(owner, "请滑动到底部后点击已读", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached when the user is near enough to the end or has already agreed. The
            // completion task is optional, but the dialog is always dismissed.
            if (callback != null) callback.run();
            dialogRef[0].dismiss();
        } else {
            boolean alreadyAgreed = agreed[0];
            Activity ownerActivity = owner;
            if (!alreadyAgreed) {
                String text = agreementText;
                int version = agreementVersion;
                String title = TextUtils2.concat("用户协议 v", version, "（请滑动到底部）");
                AboutActivity.showTextDialog(ownerActivity, title, text, true,
                        new TicketOpenRunnable(agreed, checkAgreedView, ownerActivity, agreementVersion, onComplete));
            } else {
                // Already agreed, so the text dialog is skipped and this version is saved straight
                // away with the callback.
                com.google.android.material.timepicker.AppHelpers.saveAgreedVersion(ownerActivity, agreementVersion, onComplete);
            }
        }
    }
}
