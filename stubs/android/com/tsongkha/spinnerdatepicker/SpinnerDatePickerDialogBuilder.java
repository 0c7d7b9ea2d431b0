// Stand-in for the spinner date picker's builder: collects the settings for a DatePickerDialog.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private Calendar defaultDate = Calendar.getInstance(), minDate, maxDate;

    public SpinnerDatePickerDialogBuilder context(Context context) { this.context = context; return this; }
    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) { this.callback = callback; return this; }
    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) { defaultDate = new GregorianCalendar(year, monthOfYear, dayOfMonth); return this; }
    public SpinnerDatePickerDialogBuilder minDate(int year, int monthOfYear, int dayOfMonth) { minDate = new GregorianCalendar(year, monthOfYear, dayOfMonth); return this; }
    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthOfYear, int dayOfMonth) { maxDate = new GregorianCalendar(year, monthOfYear, dayOfMonth); return this; }

    public DatePickerDialog build() {
        return new DatePickerDialog(context, callback, defaultDate, minDate, maxDate);
    }
}
