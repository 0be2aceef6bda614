/*
 * Robolectric tests of app management, with the stub backend seeded through helpers inherited from
 * AppTest. Each test signs a user in, adds apps, and drives the screens by clicks and typed text.
 * It then waits on the screen state and reads the result straight off the JSONObject records that
 * addApp returned, because the backend changes those same objects.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ChangelogActivity;
import com.bralelix.client.EditAppActivity;
import com.bralelix.client.MyAppsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ui.ApiClient;

/** Managing apps: my apps, editing, the detail page's 更多 menu, changelog editing. */
public class ManageTest extends AppTest {

    /**
     * Accepts both framework and AppCompat AlertDialogs; any other dialog type fails the cast. An
     * item matches when its trimmed text ends with item. The main looper is idled after the click
     * so the handler runs and any follow-up dialog exists on return. If nothing matches, it throws
     * AssertionError.
     */
    static void choose(android.app.Dialog menu, String item) {
        ListView list = menu instanceof AlertDialog ? ((AlertDialog) menu).getListView() : ((androidx.appcompat.app.AlertDialog) menu).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).trim().endsWith(item)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }

    /**
     * The returned activity has finished loading, because the helper waits until appInfo is set.
     */
    static AppDetailActivity detail(JSONObject app) throws Exception {
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), app.getString("slug"))).setup().get();
        waitFor(() -> detail.appInfo != null);
        return detail;
    }

    @Test
    public void myUploadedAppsAreListedAndOneIsDeleted() throws Exception {
        JSONObject me = signedIn("me@example.com", "publisher");
        backend.addApp("我的应用", "工具", "com.example.mine", "1.0", 1, new byte[1024], me);
        MyAppsActivity mine = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        // Waits for the load, since the list starts empty and fills asynchronously.
        waitFor(() -> mine.filtered.size() == 1);
        // Forces a layout pass; until then the RecyclerView has created no view holders, and the
        // lookup below would return null.
        layout(mine);
        RecyclerView list = mine.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choose(dialogWith("删除应用"), "删除应用");
        ((androidx.appcompat.app.AlertDialog) dialogWith("此操作不可恢复")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both sides: the server record is gone and the activity's filtered list is
        // empty.
        waitFor(() -> backend.apps.isEmpty() && mine.filtered.isEmpty());
    }

    @Test
    public void editingAnAppSavesItAndAsksBeforeDroppingChanges() throws Exception {
        JSONObject me = signedIn("me@example.com", "publisher");
        JSONObject app = backend.addApp("旧名字", "工具", "com.example.edit", "1.0", 1, new byte[1024], me);
        EditAppActivity edit = Robolectric.buildActivity(EditAppActivity.class, new Intent().putExtra("app_id", app.getString("id"))
                .putExtra("name", "旧名字").putExtra("slug", app.getString("slug")).putExtra("category", "工具")
                .putExtra("description", "旧介绍")).setup().get();
        waitFor(() -> edit.restricted);
        edit.nameEdit.setText("新名字");
        assertTrue(edit.hasChanges);
        // With hasChanges true, going back raises the unsaved-changes dialog instead of finishing;
        // dialogWith below checks that it appeared.
        edit.onBackPressed();
        dialogWith("有未保存的修改");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        // Read from the backend's record, proving the save reached the server and was not only
        // kept on screen.
        assertEquals("新名字", app.getString("name"));
    }

    @Test
    public void theMoreMenuFollowsRoleAndOwnership() throws Exception {
        JSONObject owner = backend.addUser("own@example.com", "Secret123", "作者", "publisher");
        JSONObject app = backend.addApp("天气", "工具", "com.example.weather", "1.0", 1, new byte[1024], owner);
        backend.addVersion(app, "1.1", 2, new byte[1024], owner);
        // Signed in as an admin who does not own the app. This checks what the role alone unlocks
        // in the 更多 menu.
        signedIn("boss@example.com", "admin");
        AppDetailActivity detail = detail(app);
        detail.findViewById(R.id.btn_more).performClick();
        android.app.Dialog menu = dialogWith("标记应用（推荐/置顶/违规）");
        // The admin menu must not offer the data-editing item.
        assertFalse(textOf(menu).contains("编辑数据（下载量/评分）"));
        choose(menu, "下载开关");
        // The submenu title shows the current state, 允许, before 禁止下载 is chosen; optBoolean treats
        // a missing flag as true.
        choose(dialogWith("下载开关（当前：允许）"), "禁止下载");
        waitFor(() -> !app.optBoolean("downloadEnabled", true));
        detail.findViewById(R.id.btn_more).performClick();
        // The menu is reopened because the previous choice closed it. It offers deleting v1.0, the
        // version added first.
        choose(dialogWith("删除版本 v1.0"), "删除版本 v1.0");
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only v1.1 should remain after the confirmed delete.
        waitFor(() -> app.optJSONArray("versions").length() == 1);
        assertEquals("1.1", app.getJSONArray("versions").getJSONObject(0).getString("version"));
    }

    @Test
    public void theOwnerEditsAVersionsChangelog() throws Exception {
        JSONObject me = signedIn("me@example.com", "publisher");
        JSONObject app = backend.addApp("笔记", "工具", "com.example.notes", "1.0", 1, new byte[1024], me);
        JSONObject version = app.getJSONArray("versions").getJSONObject(0);
        ChangelogActivity log = Robolectric.buildActivity(ChangelogActivity.class, new Intent().putExtra("app_id", app.getString("id"))
                .putExtra("slug", app.getString("slug")).putExtra("version_id", version.getString("id"))
                .putExtra("version", "1.0").putExtra("log", "旧日志").putExtra("editable", true)).setup().get();
        findButton(log.getWindow().getDecorView(), "编辑日志").performClick();
        AlertDialog editor = (AlertDialog) latestDialog();
        firstEdit(editor.getWindow().getDecorView()).setText("新日志");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the backend record and the rendered bullet line, since the screen updates
        // after the server replies.
        waitFor(() -> "新日志".equals(version.optString("changelog")) && texts(log.contentLayout).contains("• 新日志"));
        assertEquals("新日志", log.log);
        // With no log yet, the editor is still offered for the first one.
        ChangelogActivity empty = Robolectric.buildActivity(ChangelogActivity.class, new Intent().putExtra("app_id", app.getString("id"))
                .putExtra("version_id", version.getString("id")).putExtra("version", "1.0").putExtra("editable", true)).setup().get();
        // The second activity gets no slug and no log extra. Its empty state must still show the
        // edit button.
        assertTrue(texts(empty.contentLayout).contains("暂无更新日志") && findButton(empty.contentLayout, "编辑日志") != null);
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null if the tree has
     * none.
     */
    static android.widget.EditText firstEdit(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
