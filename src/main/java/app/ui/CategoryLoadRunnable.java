/*
 * Applies a category server response to CategoryAdminActivity on the UI thread. Mode 0 handles
 * loading the category list; any other mode reports a reorder result and reloads the list on
 * success.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.CategoryAdminActivity;

import org.json.JSONArray;

public final class CategoryLoadRunnable implements Runnable {
    public final int mode;
    public final CategoryAdminActivity activity;
    public final boolean isApi;
    public final int resp;
    public final String body;
    public CategoryLoadRunnable(CategoryAdminActivity targetActivity, boolean apiStatus, int responseCode, String responseBody, int variantMode) {
        mode = variantMode;
        this.activity = targetActivity;
        this.isApi = apiStatus;
        this.resp = responseCode;
        this.body = responseBody;
    }
    @Override
    public final void run() {
        CategoryAdminActivity adminActivity = activity;
        String content = body;

        // 0：分类列表加载结果；其他：排序结果
        switch (mode) {
            case 0:
                // A failed load shows the code and returns, leaving allCategories as it was.
                if (!isApi) { Toast.makeText(adminActivity, "加载失败: " + resp, Toast.LENGTH_SHORT).show();return;
                } else {
                    adminActivity.allCategories.clear();
                    // Parse errors are swallowed, so a bad body leaves the list empty or holding
                    // the items read before the error. filterCategories still runs either way.
                    try {
                        JSONArray arr = new JSONArray(content);
                        for (int i = 0; i < arr.length(); i++) adminActivity.allCategories.add(arr.getJSONObject(i));
                    } catch (Exception ignored) {}
                    adminActivity.filterCategories();
                }
                break;
            default:
                // A failed reorder shows the code plus at most the first 120 characters of the
                // body, or nothing for a null body.
                Toast.makeText(adminActivity, isApi?"已调整":"排序失败 code="+resp+" " + (content==null?"":content.substring(0,Math.min(120,content.length()))),Toast.LENGTH_LONG).show();
                if (isApi) ApiClient.getByPath("/api/categories", new CategoryAdminCallback(adminActivity, 0));
                break;
        }
    }

}
