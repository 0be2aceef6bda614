/*
 * The login screen fragment. It inflates fragment_login, wires its buttons to LoginClickListener
 * codes, and adds a vertical container that is filled from an asynchronous request to
 * /api/auth/v1/sso/apps. setButtonsEnabled lets the login flow turn the login and register buttons
 * off and on.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.raltenia.ysc.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

public class LoginFragment extends Fragment {

    public EditText emailField;
    public EditText passwordField;

    public static final int MODE_LOGIN = 0;

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        this.emailField = (EditText) view.findViewById(R.id.et_email);
        this.passwordField = (EditText) view.findViewById(R.id.et_password);
        View loginButton = (Button) view.findViewById(R.id.btn_login);
        // The root must be a ViewGroup or this cast fails. The new layout spans the full width and
        // wraps its height, and stays empty until the ResultCallback of kind 3 fills it.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) view).addView(layout, new ViewGroup.LayoutParams(-1, -2));
        androidx.fragment.app.FragmentActivity manager = requireActivity();
        ResultCallback callback = new ResultCallback(this, 3, layout);
        // The GET sends an X-App-Id header. Its reply passes through a ResponseHandler of kind 0
        // bound to the host activity before it reaches the callback.
        Request request = new Request.Builder().url(ApiClient.base + "/api/auth/v1/sso/apps").header("X-App-Id", "YOUR_APP_ID").build();
        Call call = ApiClient.httpClient.newCall(request);
        ResponseHandler handler = new ResponseHandler(manager, 0, callback);
        ((RealCall) call).enqueue(handler);
        View registerButton = (Button) view.findViewById(R.id.btn_goto_register);
        // The codes are 0 for login, 1 for register, 2 for guest and 3 for forgot password.
        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        registerButton.setOnClickListener(new LoginClickListener(this, 1));
        View guestButton = (Button) view.findViewById(R.id.btn_guest);
        // The layout may lack a guest button, so it is wired only when found. The forgot-password
        // button is wired with no null check.
        if (guestButton != null) {
            guestButton.setOnClickListener(new LoginClickListener(this, 2));
        }
        view.findViewById(R.id.btn_forgot_password).setOnClickListener(new LoginClickListener(this, 3));
    }

    /**
     * Each call looks the buttons up again in the current view and skips any it can't find. Once
     * getView() returns null, the call does nothing. Only the login and register buttons are
     * changed.
     */
    public final void setButtonsEnabled(boolean enabled) {
        View registerButton = null;
        View root = getView();
        View loginButton;
        if (root != null) {
            loginButton = root.findViewById(R.id.btn_login);
        } else {
            loginButton = null;
        }
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
        View currentRoot = getView();
        if (currentRoot != null) {
            registerButton = currentRoot.findViewById(R.id.btn_goto_register);
        }
        if (registerButton != null) {
            registerButton.setEnabled(enabled);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }
}
