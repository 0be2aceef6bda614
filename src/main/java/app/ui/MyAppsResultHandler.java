/*
 * Moves MyAppsActivity response results onto the main thread. Kind 0 passes the body to
 * ResponseHandler2 kind 9, while kind 1 and every other kind pass only the success flag to
 * ToastRunnable2 kinds 0 and 1.
 */
package app.ui;

import com.bralelix.client.MyAppsActivity;

/** MyAppsActivity 的请求回调，按 kind 把结果交回主线程处理。 */
public final class MyAppsResultHandler implements ResponseCallback3 {
    public final int kind;
    public final MyAppsActivity activity;

    public MyAppsResultHandler(MyAppsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        // The HTTP code argument is not used in any branch.
        switch (kind) {
            case 0: {
                activity.runOnUiThread(new ResponseHandler2(9, activity, body, success));
                break;
            }
            case 1: {
                activity.runOnUiThread(new ToastRunnable2(activity, success, 0));
                break;
            }
            default: {
                activity.runOnUiThread(new ToastRunnable2(activity, success, 1));
                break;
            }
        }
    }
}
