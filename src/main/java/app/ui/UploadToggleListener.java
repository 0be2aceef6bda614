/*
 * Reacts to check boxes on the upload form, chosen by tag. Tag 0 shows reviewCheck when checked
 * and hides it otherwise. The other tags handle the scheduled show and scheduled delete options.
 * Checking one of these opens a date picker with an UploadAppCallback and a CheckedResetRunnable.
 * Unchecking it clears showTime or deleteTime and restores the box's default text.
 */
package app.ui;

import android.widget.CompoundButton;

import com.bralelix.client.UploadAppActivity;

public final class UploadToggleListener implements CompoundButton.OnCheckedChangeListener {

    // 0: review option visibility, 1: scheduled show, otherwise scheduled delete
    public final int type;

    public final UploadAppActivity activity;

    public UploadToggleListener(UploadAppActivity uploadAppActivity, int i) {
        this.type = i;
        this.activity = uploadAppActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = this.type;
        UploadAppActivity uploadAppActivity = this.activity;
        switch (i) {
            case 0:
                // 0 and 8 are View.VISIBLE and View.GONE, so unchecking hides the review option
                // and frees its space in the layout.
                uploadAppActivity.reviewCheck.setVisibility(isChecked ? 0 : 8);
                return;
            case 1:
                // Both schedule toggles ignore changes while ignoreCheckChange is true.
                if (!uploadAppActivity.ignoreCheckChange) {
                    if (isChecked) {
                        // The tags cross over: scheduled show uses callback tag 5 with reset tag
                        // 1, while scheduled delete uses callback tag 4 with reset tag 0.
                        uploadAppActivity.showDatePicker(new UploadAppCallback(uploadAppActivity, 5), new CheckedResetRunnable(uploadAppActivity, 1));
                        return;
                    }
                    uploadAppActivity.showTime = null;
                    uploadAppActivity.scheduledShowCheck.setText("启用定时显示");
                    return;
                }
                return;
            default:
                if (!uploadAppActivity.ignoreCheckChange) {
                    if (isChecked) {
                        uploadAppActivity.showDatePicker(new UploadAppCallback(uploadAppActivity, 4), new CheckedResetRunnable(uploadAppActivity, 0));
                        return;
                    }
                    uploadAppActivity.deleteTime = null;
                    uploadAppActivity.scheduledDeleteCheck.setText("定时删除");
                    return;
                }
                return;
        }
    }
}
