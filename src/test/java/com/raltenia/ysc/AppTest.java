package com.raltenia.ysc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.bralelix.client.MainActivity;

import org.robolectric.Robolectric;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.ApiClient;
import stub.Backend;

/** Shared set-up of the tests: a fresh stub backend per test, and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0).start();
        ApiClient.base = "http://127.0.0.1:" + backend.port() + "/appapi";
    }

    @After
    public void stopBackend() {
        // Replies still on their way would land in the next test's main looper, so they arrive here.
        try {
            waitFor(() -> ApiClient.httpClient.dispatcher().runningCallsCount() == 0);
        } catch (AssertionError stillRunning) {
            // A call that outlives the wait simply fails once the stub stops.
        }
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the backend. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            // The looper's clock moves on too, so delayed work (debounces, countdowns) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every visible text under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The texts of every dialog shown so far. */
    public static String shownDialogs() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) sb.append(textOf(d)).append('\n');
        return sb.toString();
    }

    /** Clicks a button of either kind of AlertDialog, then lets the click's message run. */
    public static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog shown whose texts contain the given text. */
    public static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (textOf(shown.get(i)).contains(text)) return shown.get(i);
        throw new AssertionError("no dialog with " + text + " in " + shownDialogs());
    }

    public static String textOf(Dialog dialog) {
        List<String> out = texts(dialog.getWindow().getDecorView());
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return String.join("\n", out);
    }

    /** Agrees to the user agreement as a user does: 同意, scroll the text to its end, 已读. */
    public static void agree() {
        waitFor(() -> latestDialog() != null && textOf(latestDialog()).contains("用户协议"));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog text = (AlertDialog) latestDialog();
        ScrollView scroll = findScroll(text.getWindow().getDecorView());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ScrollView findScroll(View view) {
        if (view instanceof ScrollView) return (ScrollView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ScrollView found = findScroll(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static MainActivity start() {
        boolean agreed = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getInt("ua_agreed_version", 0) > 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!agreed) agree();
        return activity;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static MainActivity logIn(String email, String password) {
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.btn_login) != null);
        type(activity.getWindow().getDecorView(), R.id.et_email, email);
        type(activity.getWindow().getDecorView(), R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    public org.json.JSONObject signedIn(String email, String role) {
        final org.json.JSONObject user = backend.addUser(email, "Secret123", email.substring(0, email.indexOf('@')), role);
        logIn(email, "Secret123");
        waitFor(() -> user.optString("name").equals(ApiClient.getUserName()));
        return user;
    }

    public static View findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out, as a frame would, so lists build their rows. */
    public static void layout(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }
}
