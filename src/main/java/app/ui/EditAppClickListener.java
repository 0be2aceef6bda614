/*
 * Routes clicks on the edit-app screen by kind: 0 opens a category picker, 1 calls submitUpdate on
 * the activity, and any other kind acts like pressing back.
 */
package app.ui;

import android.view.View;

import com.bralelix.client.EditAppActivity;

import java.util.ArrayList;

public final class EditAppClickListener implements View.OnClickListener {
    public final int kind;
    public final EditAppActivity activity;

    public EditAppClickListener(EditAppActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // getCategories falls back to its built-in list when none are stored, so the
                // picker never opens empty. The same array is passed to AdminDialogClickListener
                // kind 9 that the items were built from.
                ArrayList cats2 = ApiClient.getCategories();
                String[] arr = (String[]) cats2.toArray(new String[0]);
                base.AlertDialogBuilder builder = new base.AlertDialogBuilder(this.activity);
                builder.setTitle("选择分类");
                builder.setItems(arr, new AdminDialogClickListener(this.activity, 9, arr));
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
            }
            case 1: {
                EditAppActivity activity2 = this.activity;
                activity2.submitUpdate();
                break;
            }
            default: {
                EditAppActivity activity3 = this.activity;
                activity3.onBackPressed();
                break;
            }
        }
    }
}
