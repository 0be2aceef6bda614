package app.ui;

/**
 * RegisterFragment 的请求回调，页面仍挂载时切回 UI 线程处理：
 *   0 = 发送验证码
 *   其他 = 交给 UiActionRunnable
 */
public final class FragmentResultCallback implements ResponseCallback3 {
    public final int action;
    public final RegisterFragment fragment;

    public FragmentResultCallback(RegisterFragment fragment, int mode) {
        action = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(int code, String payload, boolean success) {
        RegisterFragment fragment = this.fragment;
        switch (action) {
            case 0: { // 发送验证码
                // The result is posted only if isAdded() is true; otherwise it is dropped. The HTTP code
                // is used by neither branch.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ResponseHandler2(10, fragment, payload, success));
                }
                break;
            }
            default: {
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new UiActionRunnable(fragment, success, 4));
                }
                break;
            }
        }
    }
}
