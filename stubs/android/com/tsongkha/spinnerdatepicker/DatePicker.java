// Stand-in for the spinner date picker's DatePicker view: wraps the Android DatePicker that was set.
package com.tsongkha.spinnerdatepicker;

public class DatePicker {
    private final android.widget.DatePicker view;

    DatePicker(android.widget.DatePicker view) {
        this.view = view;
    }
}
