package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.AppManageActivity;
import com.bralelix.client.DonationListActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.OpenApiActivity;
import com.bralelix.client.UsersActivity;
import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The staff screens, reached from Settings as the program joins them. */
public class StaffTest extends AppTest {

    /** Opens a Settings entry and builds the screen it starts. */
    static <T extends android.app.Activity> T open(SettingsActivity settings, String entry, Class<T> screen) {
        findButton(settings.getWindow().getDecorView(), entry).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static View row(android.app.Activity screen, int position) {
        layout(screen);
        return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void appManagementTicksTagsAndNamesTheDeveloper() throws Exception {
        JSONObject app = backend.addApp("记账本", "工具", "com.example.book", "1.0", 1, new byte[16], signedIn("admin@example.com", "admin"));
        AppManageActivity manage = open(settings(), "应用管理", AppManageActivity.class);
        waitFor(() -> manage.apps.size() == 1);
        CheckBox top = (CheckBox) ((LinearLayout) manage.listContainer.getChildAt(0)).getChildAt(1);
        top.setChecked(true);
        waitFor(() -> app.optString("tags").contains("top"));
        findButton(manage.getWindow().getDecorView(), "开发者").performClick();
        waitFor(() -> texts(manage.listContainer).toString().contains("开发者:无"));
        ((CheckBox) ((LinearLayout) manage.listContainer.getChildAt(0)).getChildAt(1)).setChecked(true);
        AlertDialog ask = (AlertDialog) dialogWith("设定开发者");
        ManageTest.firstEdit(ask.getWindow().getDecorView()).setText("小明工作室");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> app.optString("developerName").equals("小明工作室"));
        // The detail page names the developer once, also after it reloads on coming back.
        org.robolectric.android.controller.ActivityController<com.bralelix.client.AppDetailActivity> page = Robolectric.buildActivity(
                com.bralelix.client.AppDetailActivity.class, com.bralelix.client.AppDetailActivity.createIntent(manage, app.getString("slug"))).setup();
        waitFor(() -> texts(page.get().getWindow().getDecorView()).contains("开发者小明工作室"));
        app.put("developerName", "小明科技");
        page.pause().resume();
        waitFor(() -> texts(page.get().getWindow().getDecorView()).contains("开发者小明科技"));
        assertFalse(texts(page.get().getWindow().getDecorView()).contains("开发者小明工作室"));
    }

    @Test
    public void categoriesAreAddedMovedAndDeleted() throws Exception {
        signedIn("admin@example.com", "admin");
        CategoryAdminActivity admin = open(settings(), "分类管理", CategoryAdminActivity.class);
        waitFor(() -> admin.filteredCategories.size() == 3);
        findButton(admin.getWindow().getDecorView(), "新增").performClick();
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) dialogWith("新增分类");
        ManageTest.firstEdit(add.getWindow().getDecorView()).setText("阅读");
        press(add, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> admin.filteredCategories.size() == 4);
        row(admin, 0).performLongClick();
        ManageTest.choose(dialogWith("上移"), "下移");
        waitFor(() -> "已调整".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("工具", backend.categories.get(1).optString("name"));
        // The last one shown stays above the hidden 其他.
        row(admin, 3).performLongClick();
        ManageTest.choose(dialogWith("上移"), "下移");
        assertEquals("已在最底部（「其他」恒在末尾）", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        row(admin, 3).performLongClick();
        ManageTest.choose(dialogWith("上移"), "删除");
        press(dialogWith("删除「阅读」"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> admin.filteredCategories.size() == 3 && backend.categories.size() == 4);
    }

    @Test
    public void chosenAppsMoveToAnotherCategory() throws Exception {
        JSONObject app = backend.addApp("记账本", "工具", "com.example.book", "1.0", 1, new byte[16], signedIn("admin@example.com", "admin"));
        CatAppsAdminActivity apps = Robolectric.buildActivity(CatAppsAdminActivity.class, new Intent()
                .putExtra("categoryName", "工具").putExtra("mode", "move")).setup().get();
        waitFor(() -> apps.filteredApps.size() == 1);
        ((CheckBox) row(apps, 0).findViewById(android.R.id.checkbox)).setChecked(true);
        apps.submitButton.performClick();
        waitFor(() -> latestDialog() != null && textOf(latestDialog()).contains("游戏"));
        ManageTest.choose(latestDialog(), "游戏");
        waitFor(() -> app.optString("category").equals("游戏"));
    }

    @Test
    public void aScheduledSystemMessageIsSentSeenAndDeleted() throws Exception {
        signedIn("admin@example.com", "admin");
        MessageAdminActivity admin = open(settings(), "消息管理", MessageAdminActivity.class);
        waitFor(() -> texts(admin.messageList).contains("暂无消息"));
        findButton(admin.getWindow().getDecorView(), "＋发新消息").performClick();
        androidx.appcompat.app.AlertDialog form = (androidx.appcompat.app.AlertDialog) dialogWith("发送系统消息");
        List<EditText> fields = edits(form.getWindow().getDecorView());
        fields.get(0).setText("维护通知");
        fields.get(1).setText("今晚维护，[详情](https://example.com/notice)");
        findButton(form.getWindow().getDecorView(), "类型: 普通消息").performClick();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 2);
        fields.get(2).setText("2");
        fields.get(4).setText("2099-01-01 08:00");
        press(form, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> admin.messages.size() == 1);
        JSONObject sent = backend.messages.get(0);
        assertEquals("popup", sent.getString("type"));
        assertEquals(2, sent.getInt("popupDaily"));
        assertTrue(sent.getString("endAt").startsWith("2099-01-01T"));
        assertTrue(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(app.ui.ApiClient.base + "/api/messages").build())
                .execute().body().string().contains("维护通知"));
        findButton(admin.messageList, "删除").performClick();
        press(dialogWith("删除后不可恢复"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.messages.isEmpty() && texts(admin.messageList).contains("暂无消息"));
    }

    @Test
    public void usersAreFilteredSuspendedAndGivenARole() throws Exception {
        JSONObject other = backend.addUser("zhang@example.com", "Secret123", "张三", "user");
        backend.addUser("li@example.com", "Secret123", "李四", "user");
        signedIn("top@example.com", "top");
        UsersActivity users = open(settings(), "用户管理", UsersActivity.class);
        waitFor(() -> users.users.size() == 3);
        users.searchInput.setText("zhang");
        assertEquals(1, users.users.size());
        findButton(row(users, 0), "封停").performClick();
        press(dialogWith("执行封停"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> other.optString("status").equals("suspended"));
        row(users, 0).performClick();
        assertEquals(com.bralelix.client.ProfileActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        setRole(users, 1);
        waitFor(() -> other.optString("role").equals("publisher"));
    }

    static void setRole(UsersActivity users, int choice) {
        row(users, 0).findViewById(android.R.id.button2).performClick();
        ((androidx.appcompat.app.AlertDialog) dialogWith("设置等级")).getListView().performItemClick(null, choice, choice);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void topStaffGrantAndRemoveOpenApiAccess() throws Exception {
        JSONObject app = backend.addApp("朗读", "工具", "com.example.tts", "1.0", 1, new byte[16], signedIn("top@example.com", "top"));
        OpenApiActivity grants = open(settings(), "开放 API 授权管理", OpenApiActivity.class);
        List<EditText> fields = edits(grants.getWindow().getDecorView());
        fields.get(0).setText(app.getString("slug"));
        fields.get(1).setText("com.partner.reader");
        findButton(grants.getWindow().getDecorView(), "添加授权").performClick();
        waitFor(() -> texts(grants.listContainer).contains("朗读\n包名: com.partner.reader"));
        findButton(grants.listContainer, "移除").performClick();
        press(dialogWith("移除授权"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.grants.isEmpty() && grants.listContainer.getChildCount() == 0);
    }

    @Test
    public void seniorStaffReadAndSetTheAutoProcessSwitches() throws Exception {
        backend.autoProcess.put("autoApproveVersion", true).put("autoApproveClaim", false);
        signedIn("senior@example.com", "senior");
        SettingsActivity settings = settings();
        findButton(settings.getWindow().getDecorView(), "管理员快速处理").performClick();
        android.app.Dialog box = dialogWith("自动通过应用申领");
        List<android.widget.Switch> switches = switches(box.getWindow().getDecorView());
        waitFor(() -> switches.get(0).isChecked());
        assertFalse(switches.get(1).isChecked());
        switches.get(1).performClick();
        waitFor(() -> backend.autoProcess.optBoolean("autoApproveClaim"));
    }

    @Test
    public void staffAddAndDeleteDonationsThatUsersThenSee() throws Exception {
        signedIn("admin@example.com", "admin");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        findButton(about.getWindow().getDecorView(), "打赏名单管理").performClick();
        AlertDialog manager = (AlertDialog) dialogWith("打赏名单管理");
        waitFor(() -> textOf(manager).contains("暂无记录"));
        List<EditText> fields = edits(manager.getWindow().getDecorView());
        fields.get(0).setText("老王");
        fields.get(1).setText("12.5");
        press(manager, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.donations.size() == 1);
        DonationListActivity list = Robolectric.buildActivity(DonationListActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).toString().contains("老王  12.5元"));
        findButton(about.getWindow().getDecorView(), "打赏名单管理").performClick();
        AlertDialog again = (AlertDialog) latestDialog();
        waitFor(() -> findButton(again.getWindow().getDecorView(), "删除") != null);
        findButton(again.getWindow().getDecorView(), "删除").performClick();
        waitFor(() -> backend.donations.isEmpty());
    }

    static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(edits(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static List<android.widget.Switch> switches(View view) {
        List<android.widget.Switch> out = new ArrayList<>();
        if (view instanceof android.widget.Switch) out.add((android.widget.Switch) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(switches(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    @Test
    public void aPlainUserSeesNoStaffEntriesAndTheServerRefusesThem() throws Exception {
        signedIn("user@example.com", "user");
        SettingsActivity settings = settings();
        for (String entry : new String[]{"应用管理", "分类管理", "用户管理", "消息管理"}) {
            View button = findButton(settings.getWindow().getDecorView(), entry);
            assertTrue(entry, button == null || button.getVisibility() != View.VISIBLE);
        }
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(manage.apps.isEmpty());
    }
}
