/*
 * Writes a full date and time into a text field once a time is picked. The year, month and day are
 * fixed when the listener is built, so the date must be chosen first. The time picker then only
 * adds the hour and minute, and the result is rendered with the given SimpleDateFormat.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.bralelix.client.MessageAdminActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final int year;
    public final int month;
    public final int day;
    public final EditText input;
    public final SimpleDateFormat format;

    public DateTimeSetListener(int year, int month, int day, EditText editText, SimpleDateFormat simpleDateFormat) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.input = editText;
        this.format = simpleDateFormat;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar instance = Calendar.getInstance();
        // Seconds are set to 0. Month is zero-based as Calendar expects, so March arrives as 2.
        // Milliseconds keep whatever value getInstance gave.
        instance.set(this.year, this.month, this.day, hourOfDay, minute, 0);
        this.input.setText(this.format.format(instance.getTime()));
    }
}
