/*
 * Handles two account-screen buttons chosen by an integer tag: tag 0 opens the password reset
 * screen, and any other tag opens a confirmation dialog before signing out. The sign-out itself is
 * left to a SwitchClickListener built with tag 0, which runs only when the dialog's positive
 * button is pressed.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.bralelix.client.AccountActivity;
import com.bralelix.client.ResetPasswordActivity;

import base.AlertDialogBuilder;

public final class AccountClickListener implements View.OnClickListener {

    public final int type;

    public final AccountActivity activity;

    public AccountClickListener(AccountActivity accountActivity, int i) {
        this.type = i;
        this.activity = accountActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.type;
        AccountActivity accountActivity = this.activity;
        // Every value other than 0 reaches the sign-out dialog, so an unexpected tag shows that
        // prompt rather than doing nothing.
        switch (i) {
            case 0:
                accountActivity.startActivity(new Intent(accountActivity, ResetPasswordActivity.class));
                return;
            default:
                AlertDialogBuilder builder = new AlertDialogBuilder(accountActivity);
                builder.setTitle("退出登录");
                builder.setMessage("确定要退出当前账号吗？退出后需重新登录才能使用上传等功能。");
                builder.setPositiveButton("退出", new SwitchClickListener(0, accountActivity));
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
        }
    }
}
