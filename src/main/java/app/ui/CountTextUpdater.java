/*
 * Sets a button's label to a count: action 0 uses the following label and any other value the
 * followers label. The text is written only while the fragment is still added, so a result that
 * arrives after the fragment is detached is dropped.
 */
package app.ui;

import android.widget.Button;

public final class CountTextUpdater implements Runnable {
    public final int action;
    public final MineFragment fragment;
    public final Button view;
    public final int count;

    /**
     * The count is the third argument and the action the fourth.
     */
    public CountTextUpdater(MineFragment mineFragment, Button button, int i, int i2) {
        this.action = i2;
        this.fragment = mineFragment;
        this.view = button;
        this.count = i;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                if (this.fragment.isAdded()) {
                    this.view.setText("我的关注 " + this.count);
                }
                return;
            }
            default: {
                if (this.fragment.isAdded()) {
                    this.view.setText("我的粉丝 " + this.count);
                }
                return;
            }
        }
    }
}
