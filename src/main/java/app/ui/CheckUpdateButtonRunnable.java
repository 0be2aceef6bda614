package app.ui;

import android.view.View;
import android.widget.Button;

import com.raltenia.ysc.R;

public final class CheckUpdateButtonRunnable implements Runnable {
    public final int mode;
    public final MineFragment fragment;
    public final int count;

    public CheckUpdateButtonRunnable(MineFragment mineFragment, int i, int i2) {
        mode = i2;
        fragment = mineFragment;
        count = i;
    }

    @Override
    public final void run() {
        int i = count;
        View view = null;
        MineFragment mineFragment = fragment;
        // Mode 0 writes only a positive count and otherwise leaves the label as it is. Other modes
        // also reset the label when count is 0, but only if isAdded() is true.
        switch (mode) {
            case 0:
                // A null getView() leaves the button untouched.
                View children = mineFragment.getView();
                if (children != null) {
                    view = children.findViewById(R.id.btn_check_update);
                }
                if (view instanceof Button && i > 0) {
                    ((Button) view).setText("检查更新 (" + i + ")");
                }
                break;
            default:
                if (!mineFragment.isAdded()) break;
                View children2 = mineFragment.getView();
                if (children2 != null) {
                    view = children2.findViewById(R.id.btn_check_update);
                }
                if (view instanceof Button) {
                    ((Button) view).setText(i > 0 ? util.TextUtils2.concat("检查更新 (", i, ")") : "检查更新");
                }
                break;
        }
    }
}
