/*
 * Moves a network result for AboutActivity onto that activity's UI thread. Mode 0 wraps the
 * payload and success flag in a ResponseHandler2. Any other mode passes only the success flag to a
 * UiActionRunnable. Neither branch uses the HTTP code.
 */
package app.ui;

import android.app.Activity;

import com.bralelix.client.AboutActivity;

/**
 * AboutActivity 的请求回调，结果切回 UI 线程处理：
 *   0 = 交给 ResponseHandler2
 *   其他 = 交给 UiActionRunnable
 */
public final class AboutResultCallback implements ResponseCallback3 {
    public final int action;
    public final AboutActivity activity;

    public AboutResultCallback(AboutActivity activity, int mode) {
        action = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(int code, String payload, boolean success) {
        Activity activity = this.activity;
        switch (action) {
            case 0: {
                activity.runOnUiThread(new ResponseHandler2(0, activity, payload, success));
                break;
            }
            default: {
                activity.runOnUiThread(new UiActionRunnable(activity, success, 0));
                break;
            }
        }
    }
}
