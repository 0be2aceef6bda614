/*
 * Reports a finished settings request by posting a ToastRunnable to the UI thread with the success
 * flag and the flag given at construction. Action 0 selects ToastRunnable kind 1 and any other
 * action selects kind 0; the response code and message are not used.
 */
package app.ui;

import com.bralelix.client.SettingsActivity;

/**
 * 设置回调接口
 */
public final class SettingsCallback implements ResponseCallback3 {
    public final int action;
    public final SettingsActivity activity;
    public final boolean flag;

    /**
     * The which argument is what gets stored as the action.
     */
    public SettingsCallback(SettingsActivity activity, boolean flag, int which) {
        this.action = which;
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * 网络请求完成回调，切回主线程处理结果
     */
    @Override
    public final void onResponse(int responseCode, String responseMessage, final boolean requestSuccess) {
        int currentAction = this.action;
        boolean flag = this.flag;
        SettingsActivity settingsActivity = this.activity;
        switch (currentAction) {
            case 0:
                settingsActivity.runOnUiThread(new ToastRunnable(settingsActivity, requestSuccess, flag, 1));
                break;
            default:
                settingsActivity.runOnUiThread(new ToastRunnable(settingsActivity, requestSuccess, flag, 0));
                break;
        }
    }
}
