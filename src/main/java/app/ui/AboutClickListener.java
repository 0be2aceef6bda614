/*
 * Handles taps on the about screen, and the mode fixed at construction decides what each tap does.
 * It can open one of two web pages in BrowserActivity, open the donation list, offer a two-item
 * choice of donation method, show a donation-list management dialog, or confirm revoking consent
 * to the user agreement. Modes 0 to 4 are explicit cases, and every other value falls to the
 * revocation dialog. Item and button taps inside the dialogs are passed on to
 * AboutDialogClickListener and AppActionClickListener, which are given the activity to act on.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.BrowserActivity;
import com.bralelix.client.DonationListActivity;

/**
 * 关于页面点击监听器
 */
public final class AboutClickListener implements View.OnClickListener {
    public final int mode;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AboutActivity about = activity;
                // If the browser screen cannot be started, the exception is caught and a short
                // toast is shown instead of reaching the caller; mode 4 does the same.
                try {
                    Intent intent = new Intent(about, BrowserActivity.class);
                    intent.putExtra("url", "https://qun.qq.com/universal-share/share?ac=1&authKey=AUTH_KEY_PLACEHOLDER&busi_data=BUSI_DATA_PLACEHOLDER&data=DATA_PLACEHOLDER&svctype=4&tempid=h5_group_info");
                    about.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(about, "无法打开链接", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                AboutActivity about = activity;
                about.startActivity(new Intent(about, DonationListActivity.class));
                break;
            }
            case 2: {
                AboutActivity about = activity;
                String[] options = {"微信", "支付宝"};
                // AboutDialogClickListener kind 0 receives the tapped index: 0 for the first
                // option and 1 for the second.
                new AlertDialog.Builder(about).setTitle("选择打赏方式").setItems(options, new AboutDialogClickListener(about, 0)).show();
                break;
            }
            case 3: {
                AboutActivity about = activity;
                final AlertDialog[] dialog = new AlertDialog[1];

                LinearLayout layout = new LinearLayout(about);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Converts 16 density-independent pixels to pixels and truncates the result, so a
                // density of 2.0 gives 32 and 1.5 gives 24.
                int padding = (int) (16 * about.getResources().getDisplayMetrics().density);
                layout.setPadding(padding, padding, padding, padding);

                EditText etName = new EditText(about);
                etName.setHint("打赏者名字");
                EditText etAmount = new EditText(about);
                etAmount.setHint("金额（元，数字）");
                // Shows a numeric keyboard that also allows a decimal point, so an amount such as
                // 12.5 can be typed.
                etAmount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                layout.addView(etName);
                layout.addView(etAmount);

                LinearLayout listLayout = new LinearLayout(about);
                listLayout.setOrientation(LinearLayout.VERTICAL);
                ScrollView scrollView = new ScrollView(about);
                scrollView.addView(listLayout);
                layout.addView(scrollView);

                final Runnable[] loadList = new Runnable[1];
                // The task is given the list container and its own holder array, so after
                // construction it can reach itself through loadList[0].
                loadList[0] = new androidx.emoji2.text.TripleArgTask(about, listLayout, loadList, 4);

                dialog[0] = new AlertDialog.Builder(about)
                    .setTitle("打赏名单管理")
                    .setView(layout)
                    .setPositiveButton("添加", new AppActionClickListener(about, etName, etAmount, 0))
                    .setNegativeButton("关闭", null)
                    .create();
                // The dialog is shown before the list is loaded, so entries are filled into a
                // layout that is already on screen.
                dialog[0].show();

                loadList[0].run();
                break;
            }
            case 4: {
                AboutActivity about = activity;
                try {
                    Intent intent = new Intent(about, BrowserActivity.class);
                    intent.putExtra("url", "https://openapi-docs.example/openapi-doc");
                    about.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(about, "无法打开链接", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Reached by any mode other than 0 to 4.
            default: {
                AboutActivity about = activity;
                new AlertDialog.Builder(about)
                    .setTitle("撤销同意用户协议")
                    .setMessage("撤销后，下次启动应用将重新弹出用户协议，需要重新阅读并同意才能继续使用。确定撤销？")
                    .setPositiveButton("撤销同意", new AboutDialogClickListener(about, 1))
                    .setNegativeButton("取消", null)
                    .show();
                break;
            }
        }
    }
}
