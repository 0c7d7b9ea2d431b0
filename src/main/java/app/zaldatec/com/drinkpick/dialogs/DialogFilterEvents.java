/*
 * Shows a filter dialog over the events screen where the user picks a city, music types and an
 * optional date range, then reloads events with those choices. Show builds a fresh dialog on each
 * call and fills the city and music spinners from lists held in events.globalAppClass. It also
 * restores the previously applied dates and music selection from this object's fields. The Apply
 * button validates the dates, saves them into from_date and to_date, rebuilds musicFilter from the
 * chosen music positions and only then calls events.GetEvents. The city choice is written straight
 * into events.city_id whenever the city spinner selects an item.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.zaldatec.com.drinkpick.ActivityEvents;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.custom.DateInputMask;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogFilterEvents {

    Spinner spinnerCities;
    MultiselectSpinner spinnerMusicType;
    Button btnApply;

    ActivityEvents events;
    Dialog dialog;

    ArrayAdapter<String> adapterCities;

    String[] cities;
    String[] musicTypes;

    /**
     * Positions of the music items chosen at the last Apply, fed back into the spinner on the next
     * Show so the previous choice reappears.
     */
    List<Integer> selectedMusicFilter = new ArrayList<>();
    /**
     * Option values of the chosen music types, converted to integers at Apply; this is the list
     * GetMusicFilter hands out.
     */
    List<Integer> musicFilter = new ArrayList<>();

    /**
     * Kept as typed in dd.MM.yyyy form, or empty for no bound, and written back into the text
     * fields when the dialog is reopened.
     */
    public String from_date = "";
    public String to_date = "";

    EditText etFromDate, etToDate;

    public DialogFilterEvents(ActivityEvents events) {
        this.events = events;
    }

    /**
     * Returns early if the dialog is already on screen, so repeated taps don't stack dialogs;
     * otherwise every call builds new views and listeners.
     */
    public void Show() {
        if(dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(events);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_events_filter);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnApply = (Button) dialog.findViewById(R.id.mapFilterApply);
        spinnerMusicType = (MultiselectSpinner) dialog.findViewById(R.id.mapFilterMusicType);
        spinnerMusicType.SetResource(R.layout.layout_spinner_item_black);
        spinnerCities = (Spinner) dialog.findViewById(R.id.mapFilterCities);

        etFromDate = (EditText) dialog.findViewById(R.id.etFromDate);
        etToDate = (EditText) dialog.findViewById(R.id.etToDate);

        new DateInputMask(etFromDate);
        new DateInputMask(etToDate);

        etFromDate.setText(from_date);
        etToDate.setText(to_date);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A date must be empty or exactly ten characters, the length of dd.MM.yyyy; any
                // other length is rejected before parsing.
                if (etFromDate.getText().length() != 0 && etFromDate.getText().length() != 10) {
                    Tools.Toast(events, events.getString(R.string.invalid_from_date_format));
                    return;
                }

                if (etToDate.getText().length() != 0 && etToDate.getText().length() != 10) {
                    Tools.Toast(events, events.getString(R.string.invalid_to_date_format));
                    return;
                }

                // The past-date check needs both fields filled; with only one date set, that date
                // is saved without being parsed or compared.
                if (etFromDate.getText().toString().length() > 0 && etToDate.getText().toString().length() > 0) {
                    try {

                        Date start_date, end_date;

                        // SimpleDateFormat is lenient by default, so text such as an out-of-range
                        // day rolls over into a later date instead of reaching the catch block.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        start_date = dateFormat.parse(etFromDate.getText().toString());
                        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        end_date = dateFormat.parse(etToDate.getText().toString());

                        // Today at midnight, so a start or end date of today is accepted.
                        Date today_date = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));

                        Log.e("DIP", String.valueOf(getDateDiff(start_date, today_date)));
                        Log.e("DIP", String.valueOf(getDateDiff(today_date, end_date)));

                        // getDateDiff(x, today) is positive when x is earlier than today, so
                        // either date lying before today rejects Apply.
                        if (getDateDiff(start_date, today_date) > 0 || getDateDiff(end_date, today_date) > 0) {
                            Tools.Toast(events, events.getString(R.string.date_in_past));
                            return;
                        }

                    } catch (Exception e) {
                        Tools.Toast(events, events.getString(R.string.date_invalid));
                        return;
                    }
                }

                // Reached only after validation passes; any early return above leaves the
                // previously applied dates untouched.
                from_date = etFromDate.getText().toString();
                to_date = etToDate.getText().toString();

                selectedMusicFilter.clear();

                if (spinnerMusicType != null) {
                    selectedMusicFilter = spinnerMusicType.getSelectedIndicies();
                }

                musicFilter.clear();
                // Each selected position indexes music_types, and its option string is parsed as
                // an integer, so positions 0 and 2 with options "4" and "7" yield [4, 7].
                for (int index : spinnerMusicType.getSelectedIndicies()) {
                    musicFilter.add(Integer.valueOf(events.globalAppClass.keyValuesResponse.music_types.get(index).option));
                }

                // GetEvents is called only after the dates and the music filter have been updated;
                // the dialog closes afterwards.
                events.GetEvents();
                dialog.cancel();
            }
        });

        etFromDate.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter, Next or Done in the start field fills an empty end field with
                // the start date plus seven days; returning false lets the key's normal handling
                // continue.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (event.getKeyCode() == KeyEvent.KEYCODE_NAVIGATE_NEXT) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                    if (etToDate.getText().length() == 0) {
                        etToDate.setText(addDate(etFromDate.getText().toString()));
                    }

                }
                return false;
            }
        });

        musicTypes = new String[events.globalAppClass.keyValuesResponse.music_types.size()];

        spinnerCities.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                        // The spinner position maps straight into the cities list, because the
                        // adapter's names are built from that list in the same order.
                        events.city_id = events.globalAppClass.getCitiesResponse.cities.get(index).id;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        cities = new String[events.globalAppClass.getCitiesResponse.cities.size()];
        for(int i = 0; i <= events.globalAppClass.getCitiesResponse.cities.size() - 1; i++) {
            cities[i] = events.globalAppClass.getCitiesResponse.cities.get(i).city_name;
        }

        for(int i = 0; i <= events.globalAppClass.keyValuesResponse.music_types.size() - 1; i++) {
            musicTypes[i] = events.globalAppClass.keyValuesResponse.music_types.get(i).value;
        }

        spinnerMusicType.setItems(musicTypes);

        // Restores the selection from the last Apply, since this object outlives each dialog it
        // builds.
        spinnerMusicType.setSelectionArray(selectedMusicFilter);

        PopulateCities();
    }

    /**
     * Returns the same list object every time; Apply clears and refills it rather than replacing
     * it.
     */
    public List<Integer> GetMusicFilter() {
        return musicFilter;
    }

    /**
     * Milliseconds from date1 to date2, positive when date1 is earlier; a start date one day
     * before today gives 86400000.
     */
    private long getDateDiff(Date date1, Date date2) {
        return date2.getTime() - date1.getTime();
    }

    /**
     * Parses a dd.MM.yyyy string, moves it seven days on and formats it back, with Calendar
     * carrying over month and year ends. If parsing fails, the calendar keeps the current time, so
     * the result is seven days from today.
     */
    private String addDate(String date) {

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(date));
        } catch (ParseException e) {
        }

        c.add(Calendar.DATE, 7);  // number of days to add

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return (sdf.format(c.getTime()));
    }

    /**
     * Builds the city name list from the cities response and preselects the entry whose id equals
     * events.city_id, falling back to position 0 when none matches. Any exception in this method
     * is caught and dropped.
     */
    public void PopulateCities() {
        try {
            cities = new String[events.globalAppClass.getCitiesResponse.cities.size()];
            int selected = 0;
            for (int i = 0; i <= events.globalAppClass.getCitiesResponse.cities.size() - 1; i++) {
                cities[i] = events.globalAppClass.getCitiesResponse.cities.get(i).city_name;
                if (events.globalAppClass.getCitiesResponse.cities.get(i).id == events.city_id)
                    selected = i;
            }

            adapterCities = new ArrayAdapter<String>(events, R.layout.layout_spinner_item_black, cities);
            adapterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Once laid out, a Spinner reports its initial selection, which runs the listener
            // above; the current city is selected, so events.city_id keeps it.
            spinnerCities.setAdapter(adapterCities);
            spinnerCities.setSelection(selected);
        } catch (Exception ignore) {

        }
    }

    /**
     * Does nothing when the dialog was never built or is already closed.
     */
    public void HideFilter() {
        if(dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

}
