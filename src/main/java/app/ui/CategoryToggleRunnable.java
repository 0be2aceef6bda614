/*
 * Reports the result of a category create (kind 0) or delete (any other kind) with a short toast,
 * and only on success reloads the list from /api/categories through ApiClient.getByPath into a
 * kind-0 CategoryAdminCallback for the same activity. It shows a Toast, so it must run on a thread
 * with a Looper, such as the main thread.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.CategoryAdminActivity;

public final class CategoryToggleRunnable implements Runnable {
    public final int kind;
    public final CategoryAdminActivity activity;
    public final boolean success;

    public CategoryToggleRunnable(CategoryAdminActivity activity, boolean success, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Toast.makeText(this.activity, this.success ? "已创建" : "创建失败", Toast.LENGTH_SHORT).show();
                if (this.success) {
                    ApiClient.getByPath("/api/categories", new CategoryAdminCallback(this.activity, 0));
                    break;
                }
                break;
            }
            default: {
                Toast.makeText(this.activity, success ? "已删除" : "删除失败", Toast.LENGTH_SHORT).show();
                if (success) {
                    ApiClient.getByPath("/api/categories", new CategoryAdminCallback(activity, 0));
                    break;
                }
                break;
            }
        }
    }
}
