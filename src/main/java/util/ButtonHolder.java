/*
 * Runs the reset-password send-code countdown, one tick per second, through the given Handler.
 * Each tick shows the remaining seconds on the button, decrements activity.countdownSeconds and
 * posts itself again. At zero it re-enables the button and restores the send label.
 */
package util;

import android.os.Handler;
import android.widget.Button;

import com.bralelix.client.ResetPasswordActivity;

/** One tick of the reset-password screen's send-code countdown; kind 3 is that countdown. */
public final class ButtonHolder implements Runnable {
    public final ResetPasswordActivity activity;
    public final Button button;
    public final Handler handler;
    public final int kind;

    public ButtonHolder(ResetPasswordActivity activity, Button button, Handler handler, int kind) {
        this.activity = activity;
        this.button = button;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The count lives only in the activity, and the same instance is reposted. For example,
        // starting at 3 shows 3s, 2s and 1s, then the label.
        if (activity.countdownSeconds > 0) {
            button.setText(activity.countdownSeconds + "s");
            activity.countdownSeconds--;
            handler.postDelayed(this, 1000L);
        } else {
            button.setEnabled(true);
            button.setText("发送验证码");
        }
    }
}
