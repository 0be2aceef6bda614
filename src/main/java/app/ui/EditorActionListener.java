/*
 * Reacts to keyboard actions in a text field for two screens, selected by tag. Tag 0 serves
 * RequestsActivity: on the search or done action, or on an enter key event, it hides the soft
 * keyboard and runs the first Runnable of the passed array. Any other tag serves UploadAppActivity
 * and does the same for the search action only, running a single Runnable. Returning true marks
 * the action as handled, and false lets the editor handle it as usual.
 */
package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UploadAppActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int type;

    public final Activity activity;

    public final EditText editText;

    public final Object extra;

    public EditorActionListener(Activity activity, EditText editText, Object obj, int i) {
        this.type = i;
        this.activity = activity;
        this.editText = editText;
        this.extra = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int i = this.type;
        Object obj = this.extra;
        View view = this.editText;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                RequestsActivity activity2 = (RequestsActivity) activity;
                // The extra object is cast differently for each tag, so the tag must match what
                // was passed: a Runnable array for tag 0 and a single Runnable otherwise. A
                // mismatch throws ClassCastException.
                Runnable[] actions = (Runnable[]) obj;
                // search/done action or the enter key
                if (actionId == 3 || actionId == 6 || ((event != null && event.getKeyCode() == 66))) {
                    InputMethodManager imm = (InputMethodManager) activity2.getSystemService("input_method");
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    actions[0].run();
                    return true;
                }
                return false;
            default:
                UploadAppActivity activity3 = (UploadAppActivity) activity;
                Runnable runnable = (Runnable) obj;
                // Only action 3 (search) triggers here. Enter key events and the done action are
                // not checked on this path.
                if (actionId == 3) {
                    InputMethodManager imm2 = (InputMethodManager) activity3.getSystemService("input_method");
                    if (imm2 != null) {
                        imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    runnable.run();
                    return true;
                }
                return false;
        }
    }
}
