/*
 * Handles clicks on three kinds of views in one class, chosen by kind. Kind 1 opens a searchable
 * app picker on the requests screen. Kind 0 opens a date picker for the start or end field on the
 * message-admin screen. Any other value validates the reset-password form and submits it. The four
 * generic Object slots carry different types per kind and are cast in onClick, so each constructor
 * call must pass them in the order its branch expects.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ActivityCallback;

import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.ResetPasswordActivity;

import callback.ChangelogCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import util.TextUtils2;

/** 消息管理日期选择、求应用页的应用选择对话框与重置密码表单的点击监听器。 */
public final class FormClickListener implements View.OnClickListener {
    /**
     * first to fourth have no fixed type; each branch below shows what it expects in them.
     */
    public final int kind; public final Activity activity;
    public final Object first, second, third, fourth;
    public FormClickListener(Activity activity, Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind; this.activity = activity; this.first = first; this.second = second; this.third = third; this.fourth = fourth;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Builds the picker dialog entirely in code: a search box above a list that shows only
            // the names matching the current filter.
            case 1: {
                RequestsActivity requestsActivity = (RequestsActivity) activity;
                String[] names = (String[]) first;
                String[] slugs = (String[]) second;
                String[] picked = (String[]) third;
                TextView tv = (TextView) fourth;
                ActivityCallback cb = new ActivityCallback(requestsActivity, picked, tv, 6);
                LinearLayout root = new LinearLayout(requestsActivity);
                root.setOrientation(LinearLayout.VERTICAL);
                // A 12 dp margin converted to pixels; for example, density 3.0 gives 36 px. There
                // is no bottom padding.
                int pad = (int) (requestsActivity.getResources().getDisplayMetrics().density * 12);
                root.setPadding(pad, pad, pad, 0);
                EditText search = new EditText(requestsActivity);
                search.setHint("搜索应用名，回车执行搜索");
                search.setSingleLine(true); search.setImeOptions(3 /* IME_ACTION_SEARCH */);
                root.addView(search);
                // filtered holds the visible names and filteredSlugs holds the slugs at the same
                // positions; both go to the filter task and to the item listener, so they must
                // stay index-aligned.
                ArrayList<String> filtered = new ArrayList<>();
                ArrayList<String> filteredSlugs = new ArrayList<>();
                ArrayAdapter<String> adapter = new ArrayAdapter<>(requestsActivity, android.R.layout.simple_list_item_1, filtered);
                ListView lv = new ListView(requestsActivity); lv.setAdapter(adapter); root.addView(lv);
                // The one-element holder lets the search-key listener reach the filter runnable;
                // running the filter once fills the list before the dialog appears.
                Runnable[] filterHolder = new Runnable[1];
                Runnable filter = new LoginDialogTask(search, filtered, filteredSlugs, names, adapter, 1);
                filterHolder[0] = filter;
                filter.run();
                search.setOnEditorActionListener(new EditorActionListener(requestsActivity, search, filterHolder, 0));
                // A picked row is handled through cb, which carries the picked array and the label
                // TextView given in third and fourth.
                lv.setOnItemClickListener(new PackagePickListener(requestsActivity, filteredSlugs, search, cb, slugs, names, 0));
                new AlertDialog.Builder(requestsActivity).setTitle("选择应用").setView(root).setNegativeButton("关闭", null).show();
                break;
            }
            // Opens a date picker for whichever date field was tapped, seeded from that field's
            // current text.
            case 0: {
                MessageAdminActivity a = (MessageAdminActivity) activity;
                EditText start = (EditText) this.first; EditText end = (EditText) this.second;
                Calendar[] range = (Calendar[]) this.third; SimpleDateFormat sdf = (SimpleDateFormat) this.fourth;
                // Any view other than start is treated as the end field.
                EditText which = (v == start) ? start : end;
                // Begins from a clone of range[0] so the shared Calendar is not changed; if the
                // field holds text that sdf can parse, that date replaces it, and parse errors
                // fall back silently.
                Calendar initCal = (Calendar) range[0].clone();
                try { Date d = sdf.parse(which.getText().toString()); if (d != null) initCal.setTime(d); } catch (Exception ignored) {}
                DatePickerDialog dlg = new DatePickerDialog(a,
                        new PickerDateSetListener(a, which, sdf, initCal, 1),
                        initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH), initCal.get(Calendar.DAY_OF_MONTH));
                dlg.show();
                break;
            }
            // Checks the reset-password form locally before sending it. Email is trimmed, the code
            // is read through TextUtils2, and both passwords are left untrimmed, so spaces count
            // when they are compared.
            default: {
                ResetPasswordActivity a = (ResetPasswordActivity) activity;
                EditText emailEt = (EditText) this.first;
                EditText codeEt = (EditText) second;
                EditText newPwEt = (EditText) third;
                EditText confirmPwEt = (EditText) fourth;
                String finalEmail = emailEt.getText().toString().trim();
                String finalCode = TextUtils2.textOf(codeEt);
                String finalNewPw = newPwEt.getText().toString();
                String finalConfirmPw = confirmPwEt.getText().toString();
                // An empty confirm field is not checked on its own; it fails the equality test
                // because the new password is non-empty by then.
                if (finalEmail.isEmpty() || finalCode.isEmpty() || finalNewPw.isEmpty()) { Toast.makeText(a, "请填写完整", Toast.LENGTH_SHORT).show(); }
                else if (!finalNewPw.equals(finalConfirmPw)) { Toast.makeText(a, "两次密码不一致", Toast.LENGTH_SHORT).show(); }
                else {
                    // Unlike the admin calls, this request sends no Cookie header; the reply goes
                    // to mode 5 of ChangelogCallback.
                    ChangelogCallback papReq = new ChangelogCallback(5, a);
                    JSONObject body = new JSONObject();
                    // JSON errors are ignored, and the body is sent with whatever fields were
                    // added.
                    try { body.put("email", finalEmail); body.put("code", finalCode); body.put("password", finalNewPw); body.put("confirmPassword", finalConfirmPw); } catch (Exception e) {}
                    ApiClient.enqueueRequest(new okhttp3.Request.Builder().url(ApiClient.base + "/api/auth/reset-password").post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json"))).build(), papReq);
                }
                break;
            }
        }
    }
}
