/*
 * Chains two dialogs from the constructor and shares one Calendar between them. The date dialog
 * opens on today; its choice is stored, then a 24-hour time dialog opens. On confirm, hour and
 * minute are set, seconds are zeroed, and the formatted text goes to the callback.
 */
package com.solririx.msy.Tool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 先选日期再选时间, 结果以 "yyyy-MM-dd HH:mm:ss" 回调
 */
public class DateTimePicker {

    public DateTimePicker(final Activity activity, final DateTimeCallBack callBack) {
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change here, so hour and minute still hold the construction
                // time, which the time dialog starts from.
                c.set(year, month, dayOfMonth);
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds are forced to 0, so choosing 14:05 ends the string in 14:05:00.
                        c.set(Calendar.SECOND, 0);
                        callBack.onResult(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime()));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface DateTimeCallBack {
        void onResult(String date);
    }
}
