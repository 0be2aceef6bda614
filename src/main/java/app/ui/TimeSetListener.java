/*
 * Receives the time from a time picker and combines it with the year, month and day stored here. A
 * future result is written into the schedule fields of either the edit screen or the upload
 * screen. The state object is cast to the callback that opened the picker, and that callback's
 * mode or kind decides whether the show time or the delete time is set. A time that is not in the
 * future shows a toast and runs onDone instead.
 */
package app.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bralelix.client.EditAppActivity;
import com.bralelix.client.UploadAppActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    /**
     * Mode 0 serves the edit screen; every other value serves the upload screen.
     */
    public final int mode;
    /**
     * month goes straight into Calendar.set, so it must be Calendar's zero-based month.
     */
    public final Activity activity; public final int year; public final int month; public final int day;
    /**
     * onDone runs only when the chosen moment is rejected.
     */
    public final Runnable onDone; public final Object state;
    public TimeSetListener(Activity activity, int year, int month, int day, Runnable onDone, Object state, int kind) {
        this.mode = kind; this.activity = activity; this.year = year; this.month = month; this.day = day;
        this.onDone = onDone; this.state = state;
    }

    @Override
    public final void onTimeSet(TimePicker p, int h, int min) {
        switch (mode) {
            case 0: {
                EditAppActivity a = (EditAppActivity) activity;
                int y = year; int m = month; int d = day;
                Marker marker = (Marker) state;
                Calendar c = Calendar.getInstance();
                // Seconds and milliseconds are zeroed, so picking 14:30 gives exactly 14:30:00.000
                // local time on the stored date.
                c.set(y, m, d, h, min, 0);
                c.set(Calendar.MILLISECOND, 0);
                // A time equal to the current millisecond also counts as past.
                if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    Toast.makeText(a, "请选择未来的时间", Toast.LENGTH_SHORT).show();
                    onDone.run();
                } else {
                    long ts = c.getTimeInMillis();
                    // The timestamp is written to the activity held by the originating callback,
                    // not to the activity passed to this listener.
                    EditAppResultCallback wrapper = (EditAppResultCallback) marker;  // Marker wrapper has activity field
                    EditAppActivity target = wrapper.activity;
                    // Callback mode 1 sets the visible-from time; any other mode sets the delete
                    // time. Each label shows the time through formatDateTime.
                    switch (wrapper.mode) {
                    case 1: target.visibleAt = ts; target.visibleAtCheck.setText("启用定时显示（" + EditAppActivity.formatDateTime(ts) + "）"); break;
                    default: target.deleteAt = ts; target.deleteAtCheck.setText("定时删除（" + EditAppActivity.formatDateTime(ts) + "）"); break;
                }
                }
                break;
            }
            // The upload-screen branch runs the same future check, then formats the label itself
            // as yyyy-MM-dd HH:mm using the China locale.
            default: {
                UploadAppActivity a = (UploadAppActivity) activity;
                int y = year; int m = month; int d = day;
                PlaceholderMarker marker = (PlaceholderMarker) state;
                Calendar c = Calendar.getInstance();
                c.set(y, m, d, h, min, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    Toast.makeText(a, "请选择未来的时间", Toast.LENGTH_SHORT).show();
                    onDone.run();
                } else {
                    long ts = c.getTimeInMillis();
                    UploadAppCallback wrapper = (UploadAppCallback) marker;  // Marker wrapper has activity field
                    UploadAppActivity target = wrapper.activity;
                    // Callback kind 4 sets the delete time; any other kind sets the show time.
                    switch (wrapper.kind) {
                    case 4: target.deleteTime = ts; target.scheduledDeleteCheck.setText("定时删除（" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ts)) + "）"); break;
                    default: target.showTime = ts; target.scheduledShowCheck.setText("启用定时显示（" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ts)) + "）"); break;
                }
                }
                break;
            }
        }
    }
}
