package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.bralelix.client.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The program's start: the user agreement, then the login page. */
public class StartTest extends AppTest {
    @Test
    public void agreementThenLoginPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        agree();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("登录"));
        assertEquals(1, activity.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("ua_agreed_version", 0));
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
        assertTrue(activity.started);
    }
}
