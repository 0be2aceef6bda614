/*
 * Inflates the registration layout, binds its five inputs and three buttons, and sends every click
 * to RegisterClickListener. The mode values are 0 for send-code, 1 for register and 2 for
 * go-to-login. The fragment also owns a main-looper Handler, a RepeatingTask built with this
 * fragment, and a tick counter.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.raltenia.ysc.R;

public class RegisterFragment extends Fragment {
    public static final int DEFAULT_MODE;

    public final androidx.activity.RepeatingTask countdownRunnable;
    public EditText codeInput;
    public EditText confirmInput;
    public EditText emailInput;
    public final Handler handler;
    public EditText nameInput;
    public EditText passwordInput;
    public Button registerButton;
    public Button sendCodeButton;
    /**
     * Starts at 0 in the constructor.
     */
    public int tickCount;

    public RegisterFragment() {
        // Bound to the main looper, so anything posted through it runs on the UI thread, where the
        // views may be touched.
        this.handler = new Handler(Looper.getMainLooper());
        this.tickCount = 0;
        // Created once and kept in a final field. removeCallbacks only cancels the same Runnable
        // instance that was posted.
        this.countdownRunnable = new androidx.activity.RepeatingTask(13, this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // stop the pending countdown
        this.handler.removeCallbacks(this.countdownRunnable);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_register, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // The view fields are assigned here, after inflation. Code that reads them before
        // onViewCreated sees null.
        this.nameInput = (EditText) view.findViewById(R.id.et_name);
        this.emailInput = (EditText) view.findViewById(R.id.et_email);
        this.codeInput = (EditText) view.findViewById(R.id.et_code);
        this.passwordInput = (EditText) view.findViewById(R.id.et_password);
        this.confirmInput = (EditText) view.findViewById(R.id.et_confirm);
        this.sendCodeButton = (Button) view.findViewById(R.id.btn_send_code);
        this.registerButton = (Button) view.findViewById(R.id.btn_register);
        // Kept only as a local, since nothing but its listener is needed.
        View gotoLoginButton = view.findViewById(R.id.btn_goto_login);
        this.sendCodeButton.setOnClickListener(new RegisterClickListener(this, 0));
        this.registerButton.setOnClickListener(new RegisterClickListener(this, 1));
        gotoLoginButton.setOnClickListener(new RegisterClickListener(this, 2));
    }

    static {
        DEFAULT_MODE = 0;
    }
}
