/*
 * Lets the user edit an existing app's listing. The form is filled from the launching intent,
 * checkboxes for update permissions and schedules are added to the layout at runtime, and
 * permission settings load asynchronously through ApiClient. The listener and callback classes
 * take this activity plus an int selector and work on its public fields. The back handler consults
 * hasChanges and savedOnExit before leaving. submitUpdate validates the fields, sends the
 * schedule, then PUTs the full record as JSON to the admin endpoint with the stored cookie.
 */
package com.bralelix.client;

import util.TextUtils2;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.AlertDialogBuilder;
import base.BaseActivity;

import app.ui.CheckResetTask;
import app.ui.PickerDateSetListener;
import app.ui.ActionTextWatcher;
import app.ui.EditAppDialogListener;
import app.ui.EditAppCheckListener;
import app.ui.EditAppResultCallback;
import app.ui.ApiClient;
import app.ui.EditAppClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class EditAppActivity extends BaseActivity {
    public static final int MODE_NONE = 0;
    public EditText nameEdit, categoryEdit, descriptionEdit;
    public String appId, slug;
    public String platforms;  // JSON数组字符串
    public boolean published;
    /**
     * When false, submitUpdate ignores both permission checkboxes and sends allowOthersUpdate and
     * updateReviewRequired as true.
     */
    public boolean restricted = false;
    public boolean loaded = false;
    public CheckBox allowOthersUpdateCheck;
    public CheckBox reviewRequiredCheck;
    public CheckBox visibleAtCheck, deleteAtCheck;
    /**
     * null means no schedule; submitUpdate passes these values to updateAppVisibility as they are.
     */
    public Long visibleAt = null, deleteAt = null;  // 时间（毫秒时间戳）
    public boolean changed = false;
    /**
     * It becomes true only after the schedule checkboxes are set from the intent, so those
     * setChecked calls run while it is still false.
     */
    public boolean initialized = false;  // 初始加载完成标记
    public boolean hasChanges = false;  // 是否有未保存的修改
    public boolean savedOnExit = false;

    @Override public final void onBackPressed() {
        // The three-way dialog appears only when there are unsaved edits that were not already
        // saved on exit. The neutral button has no listener, so it only closes the dialog and the
        // screen stays open.
        if (hasChanges && !savedOnExit) {
            // 有未保存的修改时询问如何处理
            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.setTitle("未保存的修改");
            dialog.setMessage("有未保存的修改，如何处理？");
            dialog.setPositiveButton("保存并退出", new EditAppDialogListener(this, 0));
            dialog.setNegativeButton("放弃编辑", new EditAppDialogListener(this, 1));
            dialog.setNeutralButton("保留", null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(com.raltenia.ysc.R.layout.activity_edit_app);

        // 权限开关 checkbox（运行时添加，不改 xml）
        LinearLayout formLayout = (LinearLayout) findViewById(com.raltenia.ysc.R.id.et_desc).getParent();
        // The checkboxes go into the parent of the description field, so the layout must hold
        // et_desc directly inside a LinearLayout or the cast fails.
        allowOthersUpdateCheck = new CheckBox(this);
        allowOthersUpdateCheck.setText("允许其他用户更新此应用");
        allowOthersUpdateCheck.setTextSize(14);
        formLayout.addView(allowOthersUpdateCheck);
        reviewRequiredCheck = new CheckBox(this);
        reviewRequiredCheck.setText("其他用户的更新需要我的审核");
        reviewRequiredCheck.setTextSize(14);
        // Checked by default; submitUpdate reads it only when restricted is true and the
        // allow-others box is checked.
        reviewRequiredCheck.setChecked(true);
        formLayout.addView(reviewRequiredCheck);
        allowOthersUpdateCheck.setOnCheckedChangeListener(new EditAppCheckListener(this, 0));
        reviewRequiredCheck.setOnCheckedChangeListener(new EditAppCheckListener(this, 1));

        // 审核开关初始隐藏
        reviewRequiredCheck.setVisibility(View.GONE);

        setTitle("编辑应用");
        nameEdit = (EditText) findViewById(com.raltenia.ysc.R.id.et_name);
        categoryEdit = (EditText) findViewById(com.raltenia.ysc.R.id.et_category);
        descriptionEdit = (EditText) findViewById(com.raltenia.ysc.R.id.et_desc);

        // appId forms the save URL and slug is used for loading and for the request body; neither
        // is checked for null here.
        appId = getIntent().getStringExtra("app_id");
        nameEdit.setText(getIntent().getStringExtra("name"));
        slug = getIntent().getStringExtra("slug");
        ((TextView) findViewById(com.raltenia.ysc.R.id.tv_slug)).setText(slug);

        // 异步加载更新权限设置（不阻塞界面）
        ApiClient.getApp(slug, new EditAppResultCallback(this, 0));

        // 分类不可直接输入，点击处理
        categoryEdit.setText(getIntent().getStringExtra("category"));
        // The category cannot be typed; focus is off and a click listener handles it. An empty
        // category is saved as 其他.
        categoryEdit.setFocusable(false);
        categoryEdit.setClickable(true);
        categoryEdit.setOnClickListener(new EditAppClickListener(this, 0));
        descriptionEdit.setText(getIntent().getStringExtra("description"));
        // 保留不可见字段（保存时回传完整数据）
        platforms = getIntent().getStringExtra("platforms");
        // published defaults to true when the intent lacks the extra, and it is sent back
        // unchanged.
        published = getIntent().getBooleanExtra("published", true);

        // 填充后再绑定 watcher
        ActionTextWatcher watcher = new ActionTextWatcher(this, 3);
        // Watchers are attached after setText, so filling the fields from the intent does not fire
        // them; categoryEdit gets no watcher.
        nameEdit.addTextChangedListener(watcher);
        descriptionEdit.addTextChangedListener(watcher);

        // 动态添加定时checkbox
        ViewGroup schedLayout = (ViewGroup) descriptionEdit.getParent();
        // These share the parent used for the permission checkboxes and are appended after them.
        visibleAtCheck = new CheckBox(this);
        visibleAtCheck.setText("启用定时显示");
        visibleAtCheck.setTextSize(14);
        schedLayout.addView(visibleAtCheck);
        visibleAtCheck.setOnCheckedChangeListener(new EditAppCheckListener(this, 2));
        deleteAtCheck = new CheckBox(this);
        deleteAtCheck.setText("定时删除");
        deleteAtCheck.setTextSize(14);
        schedLayout.addView(deleteAtCheck);
        deleteAtCheck.setOnCheckedChangeListener(new EditAppCheckListener(this, 3));

        // 读取intent中的定时值
        long v = getIntent().getLongExtra("visible_at", 0);
        long d = getIntent().getLongExtra("delete_at", 0);
        // A missing or zero extra leaves the time null and the box unchecked. The checkbox
        // listeners are already attached, so setChecked(true) calls them while initialized is
        // still false.
        if (v > 0) {
            visibleAt = v;
            visibleAtCheck.setChecked(true);
            visibleAtCheck.setText("启用定时显示（" + formatDateTime(v) + "）");
        }
        if (d > 0) {
            deleteAt = d;
            deleteAtCheck.setChecked(true);
            deleteAtCheck.setText("定时删除（" + formatDateTime(d) + "）");
        }

        // 所有字段填充完毕
        initialized = true;

        findViewById(com.raltenia.ysc.R.id.btn_save).setOnClickListener(new EditAppClickListener(this, 1));

        // 在保存按钮区域添加"返回"按钮（在XML外运行时生成）
        try {
            // The save button moves into a new horizontal row beside a back button. Each has width
            // 0 and weight 1, so they split the width equally. The row is appended at the end of
            // the grandparent, and this is skipped when the button sits directly in a ScrollView.
            ViewGroup btnParent = (ViewGroup) findViewById(com.raltenia.ysc.R.id.btn_save).getParent();
            ViewGroup btnGrandParent = (ViewGroup) btnParent.getParent();
            if (!(btnParent instanceof ScrollView) && btnGrandParent != null) {
                // 把保存按钮从父布局移除
                Button saveBtn = (Button) findViewById(com.raltenia.ysc.R.id.btn_save);
                btnParent.removeView(saveBtn);
                // 创建水平容器放两个按钮并排
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // dp are converted to pixels: at density 2.0, 12 dp becomes 24 px of padding and
                // the 8 dp margin becomes 16 px.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(0, pad, 0, 0);
                // 返回按钮
                Button backBtn = new Button(this);
                backBtn.setText("返回");
                backBtn.setOnClickListener(new EditAppClickListener(this, 2));
                LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                row.addView(backBtn, lpBack);
                // 保存按钮（移回来）
                LinearLayout.LayoutParams lpSave = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                int pad2 = (int) (8 * getResources().getDisplayMetrics().density);
                lpSave.leftMargin = pad2;
                row.addView(saveBtn, lpSave);
                // 添加到父容器
                btnGrandParent.addView(row);
            }
        } catch (Exception e) {
            // 不关键，忽略
        }
    }

    /** 格式化时间戳为 yyyy-MM-dd HH:mm */
    public static String formatDateTime(long ts) {
        // A new SimpleDateFormat is made per call rather than shared, since the class is not
        // thread-safe. The locale is fixed, and the device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ts));
    }

    /** 弹出日期选择器，默认日期为 30 分钟后 */
    public final void pickDateTime(final EditAppResultCallback onChosen, final CheckResetTask onCancel) {
        // The start date is now plus 30 minutes; example: at 23:45 this rolls into the next day,
        // so the picker opens on tomorrow's date.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 30);
        // 先选日期
        DatePickerDialog dd = new DatePickerDialog(this, new PickerDateSetListener(this, onCancel, onChosen, now, 0),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dd.show();
    }

    public final void submitUpdate() {
        // Name and description must be non-empty; a failed check shows a toast and sends nothing,
        // not even the schedule.
        String name = TextUtils2.textOf(nameEdit);
        if (name.isEmpty()) { Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show(); return; }
        String desc = TextUtils2.textOf(descriptionEdit);
        if (desc.isEmpty()) { Toast.makeText(this, "应用介绍不能为空", Toast.LENGTH_SHORT).show(); return; }

        // 保存定时设置
        ApiClient.updateAppVisibility(appId, visibleAt, deleteAt);

        // Unrestricted apps always send true for both flags. Restricted apps send the allow box as
        // is and require review only when both boxes are checked; example: allow unchecked gives
        // false and false. The schedule call above runs separately from this PUT.
        final Boolean allowUpdate = restricted ? allowOthersUpdateCheck.isChecked() : true;
        final Boolean needsReview = !restricted ? true : (allowOthersUpdateCheck.isChecked() && reviewRequiredCheck.isChecked());
        String category = categoryEdit.getText().toString();
        EditAppResultCallback callback = new EditAppResultCallback(this, 2);
        try {
            JSONObject body = new JSONObject();
            body.put("name", name);
            body.put("slug", slug);
            body.put("description", desc);
            body.put("category", category.isEmpty() ? "其他" : category);
            // platforms is sent as a string, not as a nested array; a null or empty value becomes
            // "[]".
            body.put("platforms", platforms == null || platforms.isEmpty() ? "[]" : platforms);
            body.put("published", published);
            if (allowUpdate != null) {
                body.put("allowOthersUpdate", allowUpdate.booleanValue());
            }
            if (needsReview != null) {
                body.put("updateReviewRequired", needsReview.booleanValue());
            }
            // The builder from newGetRequest is turned into a PUT by put(...); the Cookie header
            // is empty when no cookie is stored.
            ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/apps/" + appId)
                    .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                    .put(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build(), callback);
        } catch (Exception e) {
            // Any exception while building the body or the request reaches the same callback with
            // code -1, so the UI treats it like a failed response.
            callback.onResponse(-1, e.toString(), false);
        }
    }
}
