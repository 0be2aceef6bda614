package androidx.activity;

import com.bralelix.client.AboutActivity;

import app.ui.ApiClient;
import app.ui.HomeFragment;
import app.ui.RegisterFragment;
import app.ui.ResponseCallback;

/** The app's own repeating Runnable; sel picks the job and arg is its screen. */
public final class RepeatingTask implements Runnable {
    public final int sel;
    public final Object arg;

    public RepeatingTask(int sel, Object arg) {
        this.sel = sel;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (sel) {
            case 11: {
                // The 打赏榜 button shows the next donor every 2 s.
                AboutActivity about = (AboutActivity) arg;
                if (about.isFinishing()) return;
                about.showNextReward();
                about.handler.postDelayed(this, 2000L);
                break;
            }
            case 12: {
                // Home reloads its list and unread count every 60 s while its view lives.
                HomeFragment home = (HomeFragment) arg;
                home.loadApps();
                if (ApiClient.isLoggedIn()) ApiClient.getMessages(new ResponseCallback(home, 0));
                home.handler.postDelayed(this, 60000L);
                break;
            }
            default: {
                // One tick of the send-code countdown.
                RegisterFragment fragment = (RegisterFragment) arg;
                fragment.tickCount--;
                if (fragment.tickCount > 0) {
                    fragment.sendCodeButton.setText("重新发送(" + fragment.tickCount + "s)");
                    fragment.handler.postDelayed(this, 1000L);
                } else {
                    fragment.sendCodeButton.setEnabled(true);
                    fragment.sendCodeButton.setText("发送验证码");
                }
                break;
            }
        }
    }
}
