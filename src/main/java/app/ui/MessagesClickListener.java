/*
 * Handles three buttons on a message row for one target id. Tag 0 opens that id's profile, tag 1
 * asks to confirm approval, and any other tag asks to confirm rejection. Each confirmation dialog
 * hands the same id to a MessageDialogListener, so the change happens only after its positive
 * button is pressed.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.MessagesActivity;
import com.bralelix.client.ProfileActivity;

import base.AlertDialogBuilder;

public final class MessagesClickListener implements View.OnClickListener {

    // 0: open the profile, 1: approve, otherwise reject
    public final int type;

    public final MessagesActivity activity;

    public final String targetId;

    public MessagesClickListener(MessagesActivity messagesActivity, String str, int i) {
        this.type = i;
        this.activity = messagesActivity;
        this.targetId = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.type;
        String str = this.targetId;
        MessagesActivity messagesActivity = this.activity;
        switch (i) {
            case 0:
                messagesActivity.startActivity(ProfileActivity.createIntent(messagesActivity, str));
                return;
            case 1:
                AlertDialogBuilder builder = new AlertDialogBuilder(messagesActivity);
                builder.setMessage("通过后将合并为正式版本，确认？");
                // The tags shift here: the approve path builds MessageDialogListener with tag 0,
                // and the reject path uses tag 1.
                builder.setPositiveButton("通过", new MessageDialogListener(messagesActivity, str, 0));
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            default:
                AlertDialogBuilder builder2 = new AlertDialogBuilder(messagesActivity);
                builder2.setMessage("拒绝后该提交将被删除（含上传的文件），确认？");
                builder2.setPositiveButton("拒绝", new MessageDialogListener(messagesActivity, str, 1));
                builder2.setNegativeButton("取消", null);
                builder2.show();
                return;
        }
    }
}
