/*
 * Serves the category apps screen as two callbacks. A string result opens the app detail screen
 * built from that string. A finished request hands its message and success flag to
 * ResponseHandler2 kind 4 on the UI thread, and the response code is not used.
 */
package app.ui;

import android.app.Activity;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.CategoryAppsActivity;

/**
 * 分类应用网络请求回调
 */
public final class CategoryAppsCallback implements StringCallback, ResponseCallback3 {
    public final CategoryAppsActivity activity;

    public CategoryAppsCallback(CategoryAppsActivity activity) {
        this.activity = activity;
    }

    /**
     * 打开应用详情页
     */
    @Override
    public final void onResult(String applicationData) {
        CategoryAppsActivity host = activity;
        host.startActivity(AppDetailActivity.createIntent(host, applicationData));
    }

    /**
     * 请求完成回调，切回主线程处理结果
     */
    @Override
    public final void onResponse(int responseCode, String responseMessage, boolean requestSuccess) {
        final Activity activityToRun = this.activity;
        activityToRun.runOnUiThread(new ResponseHandler2(4, activityToRun, responseMessage, requestSuccess));
    }
}
