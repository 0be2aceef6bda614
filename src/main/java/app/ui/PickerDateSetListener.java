/*
 * Chains a date pick into a time pick. Once a date is set, it opens a 24-hour TimePickerDialog
 * preset to the calendar's hour and minute and passes the chosen year, month and day on to the
 * time listener. The mode picks the host and how the two generic arguments are cast. Mode 0 is for
 * editing an app (Runnable and Marker, TimeSetListener kind 0), mode 1 is for admin messages
 * (EditText and SimpleDateFormat, DateTimeSetListener), and any other mode is for uploading
 * (Runnable and PlaceholderMarker, TimeSetListener kind 1).
 */
package app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bralelix.client.EditAppActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.UploadAppActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择器监听器
 */
public final class PickerDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final Activity activity;
    public final Object arg1;
    public final Object arg2;
    public final Calendar calendar;

    public PickerDateSetListener(Activity activity, Object arg1, Object arg2, Calendar calendar, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        int mode = this.mode;
        Calendar calendar = this.calendar;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        Activity activity = this.activity;
        switch (mode) {
            case 0: {
                // The calendar is only read for the initial hour and minute; the date just picked
                // is not written back into it.
                TimePickerDialog tpd = new TimePickerDialog((EditAppActivity) activity, new TimeSetListener((EditAppActivity) activity, year, month, day, (Runnable) arg1, (Marker) arg2, 0), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                tpd.show();
                break;
            }
            case 1: {
                MessageAdminActivity messageActivity = (MessageAdminActivity) activity;
                EditText timeField = (EditText) arg1;
                SimpleDateFormat sdf = (SimpleDateFormat) arg2;
                TimePickerDialog tpd = new TimePickerDialog(messageActivity, new DateTimeSetListener(year, month, day, timeField, sdf), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                tpd.show();
                break;
            }
            default: {
                TimePickerDialog tp = new TimePickerDialog((UploadAppActivity) activity, new TimeSetListener((UploadAppActivity) activity, year, month, day, (Runnable) arg1, (PlaceholderMarker) arg2, 1), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                tp.show();
                break;
            }
        }
    }
}
