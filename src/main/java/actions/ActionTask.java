package actions;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.UpdateCheckActivity;
import com.raltenia.ysc.R;

import java.util.List;

import app.ui.ClickDispatcher;
import app.ui.LoginFragment;
import app.ui.ResponseHandler;
import app.ui.ResultCallback;
import app.ui.StringPair;

/** Runs an answer's outcome on the UI thread; kind picks which one. */
public final class ActionTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object data;

    public ActionTask(Object target, int kind, Object data) {
        this.target = target;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                // The sign-in apps could not be listed: the login page shows none.
                ((LinearLayout) ((ResultCallback) target).extra).removeAllViews();
                break;
            case 11: {
                // One button per sign-in app on the login page.
                ResultCallback area = (ResultCallback) target;
                LoginFragment fragment = (LoginFragment) area.owner;
                LinearLayout layout = (LinearLayout) area.extra;
                layout.removeAllViews();
                for (Object o : (List) data) {
                    StringPair pair = (StringPair) o;
                    Button button = new Button(layout.getContext());
                    button.setText(pair.key + " 一键登录");
                    button.setOnClickListener(new ClickDispatcher(fragment, 17, pair));
                    layout.addView(button);
                }
                break;
            }
            default: {
                // The update check failed to reach the backend.
                Activity activity = (UpdateCheckActivity) ((ResponseHandler) target).helper;
                ((TextView) activity.findViewById(R.id.btn_update_all)).setText("一键更新");
                Toast.makeText(activity, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
