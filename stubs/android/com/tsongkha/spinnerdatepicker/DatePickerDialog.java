// Stand-in for the spinner date picker's dialog: Android's DatePickerDialog in spinner style.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

public class DatePickerDialog extends android.app.DatePickerDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, final OnDateSetListener callback, Calendar defaultDate, Calendar minDate, Calendar maxDate) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, (view, year, month, day) -> {
            if (callback != null) callback.onDateSet(new DatePicker(view), year, month, day);
        }, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) getDatePicker().setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }
}
