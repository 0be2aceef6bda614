/*
 * Handles clicks in two AboutActivity dialogs, with the dialog chosen by the mode fixed at
 * construction. In mode 0, which == 0 picks the first donation QR code and any other value picks
 * the second. The code's drawable, label, app package, app name and scan URI are then passed to
 * AboutActivity.saveQrImage. Any other mode clears the stored agreement version, shows a toast and
 * requests the user agreement again through ChangelogCallback.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.raltenia.ysc.R;

import callback.ChangelogCallback;

/**
 * AboutActivity 中的对话框点击监听：
 *   0 = 捐赠收款码（微信 / 支付宝）
 *   其他 = 撤销用户协议同意
 */
public final class AboutDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AboutActivity activity;

    public AboutDialogClickListener(AboutActivity activity, int mode) {
        action = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: { // 捐赠收款码
                AboutActivity activity = this.activity;
                if (which == 0) {
                    activity.saveQrImage(R.drawable.donate_wechat, "微信收款码", "com.tencent.mm", "微信", "weixin://scanqrcode");
                } else {
                    activity.saveQrImage(R.drawable.donate_alipay, "支付宝收款码", "com.eg.android.AlipayGphone", "支付宝", "alipayqr://platformapi.startapp?saId=10000007");
                }
                break;
            }
            default: { // 撤销用户协议同意
                Context ctx = this.activity;
                // The mode argument 0 is Context.MODE_PRIVATE. apply() writes asynchronously, so
                // the toast may show before the removal reaches disk.
                ctx.getSharedPreferences("app", 0).edit().remove("ua_agreed_version").apply();
                Toast.makeText(ctx, "已撤销同意", Toast.LENGTH_SHORT).show();
                // 重新获取用户协议
                ApiClient.getByPath("/api/user-agreement", new ChangelogCallback(8, ctx));
                break;
            }
        }
    }
}
