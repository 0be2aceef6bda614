package callback;

import android.app.Activity;

import java.util.ArrayList;

import app.ui.CategoryFragment;
import app.ui.ResponseCallback3;
import app.ui.ResponseHandler2;
import app.ui.SelectionListener;

import org.json.JSONObject;

/**
 * Hands an answer to its screen on the UI thread; kind picks the screen: 1 the category tab,
 * 4 the login page, 5 the reset-password screen, 6 search suggestions, 8 the agreement asked again.
 */
public final class ChangelogCallback implements ResponseCallback3, SelectionListener, Runnable {
    public final int kind;
    public final Object target;
    /** The categories that kind 1 shows once on the UI thread. */
    public ArrayList loaded;

    public ChangelogCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onListLoaded(ArrayList data, boolean success) {
        CategoryFragment fragment = (CategoryFragment) target;
        loaded = data;
        if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(this);
    }

    @Override
    public void run() {
        CategoryFragment fragment = (CategoryFragment) target;
        if (!fragment.isAdded()) return;
        fragment.categories = loaded;
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        switch (kind) {
            case 4: {
                app.ui.LoginFragment fragment = (app.ui.LoginFragment) target;
                if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(new ResponseHandler2(7, fragment, errorOf(body), success));
                break;
            }
            case 5: {
                Activity activity = (Activity) target;
                activity.runOnUiThread(new ResponseHandler2(13, activity, errorOf(body), success));
                break;
            }
            case 6: {
                Activity activity = (Activity) target;
                activity.runOnUiThread(new ResponseHandler2(14, activity, body, success));
                break;
            }
            default: {
                Activity activity = (Activity) target;
                activity.runOnUiThread(new ResponseHandler2(activity, body, success));
                break;
            }
        }
    }

    /** The server's "error" text, or the body itself when it has none. */
    private static String errorOf(String body) {
        try {
            return new JSONObject(body).optString("error", body);
        } catch (Exception e) {
            return body;
        }
    }
}
