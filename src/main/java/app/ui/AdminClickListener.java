/*
 * Dispatches button clicks for several admin and utility screens. An integer mode chooses the
 * action, and the stored target is cast to the activity that mode expects. Most branches close the
 * screen, reload data, or build a dialog whose buttons hand the collected inputs to another
 * listener. The message branch wires a form of text fields, a date-picker trigger and a type
 * selector that share one-element arrays, so the send listener reads whatever the other listeners
 * last wrote. Modes outside 0–8 do nothing because the switch has no default.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.BrowserActivity;
import com.bralelix.client.CacheSettingsActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.DonationListActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.ResetPasswordActivity;
import com.bralelix.client.UsersActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// mode 0=BrowserActivity(goBack/finish), 1=CacheSettingsActivity(finish), 2=CatAppsAdminActivity(加载分类),
// 3=CategoryAdminActivity(showAddDialog), 4=DonationListActivity(finish), 5=MessageAdminActivity(send),
// 6=ResetPasswordActivity(finish), 7=不同意协议确认, 8=UsersActivity(loadUsers)
public final class AdminClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Must be an instance of the activity the mode casts to. A mismatch throws ClassCastException
     * on the first click.
     */
    public final Object target;

    public AdminClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                BrowserActivity a = (BrowserActivity) target;
                // Back walks the WebView history first, and closes the activity only once there is
                // nothing left to go back to.
                if (a.webView.canGoBack()) {
                    a.webView.goBack();
                } else {
                    a.finish();
                }
                break;
            }
            case 1: {
                Activity a = (CacheSettingsActivity) target;
                a.finish();
                break;
            }
            case 2: {
                CatAppsAdminActivity a = (CatAppsAdminActivity) target;
                // Category loading starts only when at least one app is ticked. The categories
                // come back through CatAppsResultCallback in its mode 1.
                if (a.selectedIds.isEmpty()) {
                    Toast.makeText(a, "请先勾选应用", Toast.LENGTH_SHORT).show();
                } else {
                    ApiClient.getByPath("/api/categories", new CatAppsResultCallback(a, 1));
                }
                break;
            }
            case 3: {
                CategoryAdminActivity a = (CategoryAdminActivity) target;
                // The input itself is handed to the confirm listener, so its text is read when OK
                // is pressed, not now. Cancel has no listener and just closes the dialog.
                TextView input = new EditText(a);
                input.setHint("分类名称");
                base.AlertDialogBuilder d = new base.AlertDialogBuilder(a);
                d.setTitle("新增分类");
                d.setView(input);
                d.setPositiveButton("确定", new AdminDialogClickListener(a, 3, input));
                d.setNegativeButton("取消", null);
                d.show();
                break;
            }
            case 4: {
                Activity a = (DonationListActivity) target;
                a.finish();
                break;
            }
            case 5: {
                MessageAdminActivity a = (MessageAdminActivity) target;
                LinearLayout layout = new LinearLayout(a);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Converts 16dp to pixels, truncating: density 2.0 gives 32px and 1.5 gives 24px.
                int pad = (int)(16 * a.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, 0, pad, 0);
                EditText titleInput = new EditText(a);
                titleInput.setHint("标题");
                layout.addView(titleInput);
                EditText contentInput = new EditText(a);
                contentInput.setHint("内容（可插入链接：[名称](地址)）");
                contentInput.setMinLines(3);
                contentInput.setGravity(Gravity.TOP);
                layout.addView(contentInput);
                Button insertBtn = new Button(a);
                insertBtn.setText("插入链接");
                insertBtn.setOnClickListener(new ClickDispatcher(a, 18, contentInput));
                layout.addView(insertBtn);
                EditText limitInput = new EditText(a);
                limitInput.setHint("每日弹窗次数（仅普通弹窗，默认1）");
                // Input type 2 is the number class, so the keyboard offers digits. The field
                // starts disabled and is also passed to the type selector's listener.
                limitInput.setInputType(2);
                limitInput.setEnabled(false);
                layout.addView(limitInput);
                EditText startInput = new EditText(a);
                startInput.setHint("开始时间（点击选择，留空永久生效）");
                // With no key listener the field can't be typed into, so its value comes only from
                // the picker started by the click listener below.
                startInput.setKeyListener(null);
                layout.addView(startInput);
                final EditText startEdit = startInput;
                EditText endInput = new EditText(a);
                endInput.setHint("截止时间（点击选择，留空永久生效）");
                endInput.setKeyListener(null);
                layout.addView(endInput);
                final EditText endEdit = endInput;
                // One listener, one calendar holder and one formatter serve both fields. The array
                // lets the picker swap in a new Calendar that later clicks on either field then
                // see.
                final Calendar[] calendar = {Calendar.getInstance()};
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                FormClickListener dateListener = new FormClickListener(a, startEdit, endEdit, calendar, sdf, 0);
                startEdit.setOnClickListener(dateListener);
                endEdit.setOnClickListener(dateListener);
                // Values and labels line up by index, and typeSel[0] holds the chosen index. It
                // starts at 0, so a message sent without choosing a type uses "normal".
                final String[] typeValues = new String[]{"normal", "welcome", "popup", "important", "once"};
                final String[] typeLabels = new String[]{"普通消息", "新人欢迎", "普通弹窗", "重要消息", "一次性消息"};
                final int[] typeSel = {0};
                Button typeBtn = new Button(a);
                typeBtn.setText("类型: " + typeLabels[0]);
                typeBtn.setOnClickListener(new MessageTypeClickListener(typeSel, typeValues, typeBtn, typeLabels, limitInput, startEdit, endEdit));
                layout.addView(typeBtn);
                base.AlertDialogBuilder d = new base.AlertDialogBuilder(a);
                d.setTitle("发送系统消息");
                d.setView(layout);
                // Gets every field and the shared selection array, so the message is built from
                // their state at the moment send is pressed.
                d.setPositiveButton("发送", new MessageSendClickListener(a, typeValues, typeSel, startEdit, endEdit, titleInput, contentInput, limitInput));
                d.setNegativeButton("取消", null);
                d.show();
                break;
            }
            case 6: {
                Activity a = (ResetPasswordActivity) target;
                a.finish();
                break;
            }
            case 7: {
                Activity ta = (Activity) target;
                // Only the positive button acts, through TutorialDialogListener mode 1. "返回" has
                // no listener and simply closes the dialog.
                new AlertDialog.Builder(ta)
                        .setTitle("确认不同意？")
                        .setMessage("不同意用户协议将无法使用本应用，即将为你打开卸载页面。")
                        .setPositiveButton("仍不同意，卸载", new TutorialDialogListener(ta, 1))
                        .setNegativeButton("返回", null)
                        .show();
                break;
            }
            case 8: {
                UsersActivity a = (UsersActivity) target;
                a.loadUsers();
                break;
            }
        }
    }
}
