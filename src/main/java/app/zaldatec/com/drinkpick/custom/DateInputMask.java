package app.zaldatec.com.drinkpick.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Masks input as dd.MM.yyyy while typing, the date-only form of DateTimeInputMask. Positions not
 * yet typed show the letters of the pattern; with no digits left the field is emptied.
 */
public class DateInputMask implements TextWatcher {
    private EditText           input;
    private String             current = "";
    private String             ddmmyyyy = "ddMMyyyy";
    private Calendar           cal = Calendar.getInstance();
    public DateInputMask(EditText edit) {
        this.input = edit;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,int count) {
        if (!s.toString().equals(current)) {
            String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
            String cleanC = current.replaceAll("[^\\d.]|\\.", "");

            // An empty field means no date, so it is not refilled with the pattern.
            if (clean.length() == 0) {
                current = "";
                input.setText(current);
                return;
            }

            int cl = clean.length();
            int sel = cl;
            for (int i = 2; i <= cl && i < 6; i += 2) {
                sel++;
            }
            //Fix for pressing delete next to a separator
            if (clean.equals(cleanC)) sel--;

            if (clean.length() < 8){
                clean = clean + ddmmyyyy.substring(clean.length());
            }else{
                int day  = Integer.parseInt(clean.substring(0,2));
                int mon  = Integer.parseInt(clean.substring(2,4));
                int year = Integer.parseInt(clean.substring(4,8));

                if (mon < 1) mon = 1;
                else if (mon > 12) mon = 12;

                // reset the day so the chosen month cannot roll over into the next one
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, mon-1);
                if (year<1900) year = 1900;
                else if (year>2100) year = 2100;
                cal.set(Calendar.YEAR, year);

                if (day < 1) day = 1;
                else if (day>cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);

                clean = String.format("%02d%02d%02d", day, mon, year);
            }

            clean = String.format("%s.%s.%s", clean.substring(0, 2),
                    clean.substring(2, 4),
                    clean.substring(4, 8));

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
