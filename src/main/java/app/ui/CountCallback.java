/*
 * Handles a count response for a MineFragment button. On success it reads the integer count from
 * the JSON body and posts a CountTextUpdater to the UI thread with the fragment, the button, the
 * count, and 0 for mode 0 or 1 for any other mode. Failed responses do nothing.
 */
package app.ui;

import android.widget.Button;

import org.json.JSONObject;

public final class CountCallback implements ResponseCallback3 {

    public final int mode;

    public final MineFragment fragment;

    public final Button button;

    public CountCallback(MineFragment mineFragment, Button button, int mode) {
        this.mode = mode;
        this.fragment = mineFragment;
        this.button = button;
    }

    @Override
    public final void onResponse(int code, String body, boolean isSuccess) {
        int mode = this.mode;
        MineFragment mineFragment = this.fragment;
        Button button = this.button;
        // Mode 0 and any other mode differ only in the mode passed to CountTextUpdater.
        switch (mode) {
            case 0:
                if (isSuccess) {
                    try {
                        // optInt yields 0 when count is absent or not numeric. A body that is not
                        // JSON, or requireActivity() on a detached fragment, throws inside the try
                        // and is swallowed, so the button is left unchanged.
                        int count = new JSONObject(body).optInt("count", 0);
                        mineFragment.requireActivity().runOnUiThread(new CountTextUpdater(mineFragment, button, count, 0));
                    } catch (Exception unused) {
                    }
                }
                break;
            default:
                if (isSuccess) {
                    try {
                        int count = new JSONObject(body).optInt("count", 0);
                        mineFragment.requireActivity().runOnUiThread(new CountTextUpdater(mineFragment, button, count, 1));
                    } catch (Exception unused) {
                    }
                }
                break;
        }
    }
}
