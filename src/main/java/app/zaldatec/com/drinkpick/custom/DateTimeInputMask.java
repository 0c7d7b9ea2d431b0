package app.zaldatec.com.drinkpick.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Masks input as dd.MM.yyyy HH:mm while typing. Positions not yet typed show the letters of the
 * pattern.
 */
public class DateTimeInputMask implements TextWatcher {
    private EditText           input;
    private String             current = "";
    private String             ddmmyyyyhhmm = "ddMMyyyyHHmm";
    private Calendar           cal = Calendar.getInstance();
    public DateTimeInputMask(EditText edit) {
        this.input = edit;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,int count) {
        // setText below fires this callback again. The equality check with current stops it from
        // recursing.
        if (!s.toString().equals(current)) {
            // Keeps digits only: the regex drops every non-digit, and the dot is removed by the
            // second alternative.
            String clean = s.toString().replaceAll("[^\\d.]|\\.", "").replace(" ", "");

            String cleanC = current.replaceAll("[^\\d.]|\\.", "").replace(" ", "");

            int cl = clean.length();
            int sel = cl;
            // Moves the cursor one step past each separator typed so far, after 2, 4, 8 and 10
            // digits (none inside the year). For example, 5 digits "12032" gives 7, right after
            // "12.03.2".
            for (int i = 2; i <= cl && i < 12; i += 2) {
                if (i != 6) sel++;
            }
            //Fix for pressing delete next to a separator
            if (clean.equals(cleanC)) sel--;

            // Padding with the rest of the pattern ensures the substrings below always have 12
            // characters.
            if (clean.length() < 12){
                clean = clean + ddmmyyyyhhmm.substring(clean.length());
            }else{
                //This part makes sure that when we finish entering numbers
                //the date is correct, fixing it otherwise
                int day  = Integer.parseInt(clean.substring(0,2));
                int mon  = Integer.parseInt(clean.substring(2,4));
                int year = Integer.parseInt(clean.substring(4,8));
                int hour = Integer.parseInt(clean.substring(8,10));
                int min = Integer.parseInt(clean.substring(10,12));

                // Month is clamped to 1..12 and year to 1900..2100. Hour and minute are not
                // clamped.
                if (mon < 1) mon = 1;
                else if (mon > 12) mon = 12;

                // reset the day so the chosen month cannot roll over into the next one
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, mon-1);
                if (year<1900) year = 1900;
                else if (year>2100) year = 2100;

                cal.set(Calendar.YEAR, year);
                // ^first set year for the line below to work correctly
                //with leap years - otherwise, date e.g. 29/02/2012
                //would be automatically corrected to 28/02/2012

                if (day>cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);

                // After clamping the year has four digits, so the result is again exactly 12
                // characters.
                clean = String.format("%02d%02d%02d%02d%02d", day, mon, year, hour,min);
            }

            clean = String.format("%s.%s.%s %s:%s", clean.substring(0, 2),
                    clean.substring(2, 4),
                    clean.substring(4, 8),
                             clean.substring(8, 10),
                             clean.substring(10, 12));

            // Keeps the cursor within 0 and the text length.
            sel = sel < 0 ? 0 : sel;
            current = clean;
            input.setText(current);
            input.setSelection(sel < current.length() ? sel : current.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
