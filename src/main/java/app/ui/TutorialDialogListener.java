/*
 * Handles a dialog button with two actions chosen by mode. Mode 0 builds and shows a paged
 * tutorial dialog in code. Every other mode asks the system to uninstall this app's package and
 * then finishes all activities in the task affinity. In the tutorial, a one-element int array
 * holds the current page and a one-element Runnable array holds the redraw task. The buttons and
 * the swipe detector all share these arrays, so any of them can change the page and redraw.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class TutorialDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public TutorialDialogListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.mode;
        Activity activity = this.activity;
        switch (i2) {
            case 0:
                Dialog dialog = new Dialog(activity);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Converts 24 dp to pixels, for example 72 px at a density of 3.0.
                int i3 = (int) (activity.getResources().getDisplayMetrics().density * 24.0f);
                linearLayout.setPadding(i3, i3, i3, i3);
                TextView textView = new TextView(activity);
                textView.setTextSize(20.0f);
                textView.setTypeface(null, 1);
                TextView textView2 = new TextView(activity);
                textView2.setTextSize(13.0f);
                textView2.setAlpha(0.6f);
                ScrollView scrollView = new ScrollView(activity);
                TextView textView3 = new TextView(activity);
                textView3.setTextSize(16.0f);
                textView3.setLineSpacing(6.0f, 1.0f);
                scrollView.addView(textView3);
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                Button button = new Button(activity);
                button.setText("\u4e0a\u4e00\u4e2a");
                Button button2 = new Button(activity);
                button2.setText("\u4e0b\u4e00\u4e2a");
                // A zero width with weight 1 on both buttons splits the row evenly. The 8 px
                // margins are raw pixels, not dp, and only the first button gets them.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams.setMargins(8, 0, 8, 0);
                button.setLayoutParams(layoutParams);
                button2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(button);
                linearLayout2.addView(button2);
                linearLayout.addView(textView);
                linearLayout.addView(textView2);
                // Height 0 with weight 1 lets the scrolling body take all space left between the
                // header texts and the button row.
                linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                linearLayout.addView(linearLayout2);
                // One-element arrays let the listeners below share and change the page index and
                // the redraw task.
                final int[] iArr = {0};
                final Runnable[] runnableArr = new Runnable[1];
                final Runnable deferredUiTask = new DeferredUiTask(iArr, textView, textView2, textView3, button, button2, 0);
                runnableArr[0] = deferredUiTask;
                // The first run fills the three text views and buttons for page 0 before the
                // dialog appears.
                deferredUiTask.run();
                button.setOnClickListener(new ClickDispatcher(iArr, 16, runnableArr));
                button2.setOnClickListener(new ActionClickListener(iArr, runnableArr, dialog));
                GestureDetector gestureDetector = new GestureDetector(activity, new SwipeGestureListener(iArr, runnableArr));
                // One touch listener is attached to the header, body, scroll view and root, so a
                // swipe on any of them reaches the gesture detector.
                TouchListener touchListener = new TouchListener(0, gestureDetector);
                textView.setOnTouchListener(touchListener);
                textView3.setOnTouchListener(touchListener);
                scrollView.setOnTouchListener(touchListener);
                linearLayout.setOnTouchListener(touchListener);
                dialog.setContentView(linearLayout);
                dialog.show();
                return;
            default:
                // If no app can handle the uninstall intent, the exception is ignored and the
                // activities are still finished.
                try {
                    activity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + activity.getPackageName())));
                } catch (Exception unused) {
                }
                activity.finishAffinity();
                return;
        }
    }
}
