/*
 * Drives a filter panel over an ActivityEvents screen with a city spinner and a multi-select music
 * spinner. Picking a city writes its id into events.city_id and reloads; submitting music choices
 * hides the panel and reloads through events.GetEvents. ShowFilter fills city and music labels
 * from the cached responses on globalAppClass, rebuilds the city adapter with the current city
 * preselected and slides the panel down. GetMusicFilter turns selected music positions into the
 * option codes sent to the API.
 */
package app.zaldatec.com.drinkpick;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;

import java.util.LinkedList;
import java.util.List;

public class ActivityEventsFilter {


    RelativeLayout layoutFilter;
    Spinner spinnerCities;
    MultiselectSpinner spinnerMusicType;

    String[] cities;
    String[] musicTypes;

    ArrayAdapter<String> adapterCities;

    ActivityEvents events;


    public ActivityEventsFilter(final ActivityEvents events){


        this.events = events;

        layoutFilter = (RelativeLayout)events.findViewById(R.id.layoutEventsFilter);

        spinnerCities = (Spinner)events.findViewById(R.id.eventFilterCities);

        spinnerMusicType = (MultiselectSpinner)events.findViewById(R.id.eventFilterMusicType);

        // Sized to the music list here; ShowFilter fills its entries later.
        musicTypes = new String[events.globalAppClass.keyValuesResponse.music.size()];

        spinnerMusicType.setItems(musicTypes);


        spinnerMusicType.submitRunnable = new Runnable() {
            @Override
            public void run() {
                HideFilter();
                events.GetEvents();
            }
        };


        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Spinner positions follow the order of getCitiesResponse.cities, so position maps
                // straight to a city id.
                events.city_id = events.globalAppClass.getCitiesResponse.cities.get(position).id;

                events.GetEvents();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });





    }

    public void ShowFilter(){

        cities = new String[events.globalAppClass.getCitiesResponse.cities.size()];

        for(int loop = 0 ; loop <= events.globalAppClass.getCitiesResponse.cities.size() - 1; loop ++) {

            cities[loop] = events.globalAppClass.getCitiesResponse.cities.get(loop).city_name;

        }


        for(int loop = 0 ; loop <= events.globalAppClass.keyValuesResponse.music.size() - 1; loop ++) {

            musicTypes[loop] = events.globalAppClass.keyValuesResponse.music.get(loop).value;

        }


        PopulateCities();


        layoutFilter.setVisibility(View.INVISIBLE);
        Tools.AnimateDown(events, layoutFilter, new Runnable() {
            @Override
            public void run() {
                layoutFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean FilterIsVisible(){

        return layoutFilter.getVisibility() == View.VISIBLE;

    }

    /**
     * False while the panel is INVISIBLE during the slide-down and once HideFilter has made it GONE.
     */
    public boolean IsVisible(){

        return layoutFilter.getVisibility() == View.VISIBLE;

    }

    public List<Integer> GetMusicFilter() {

        List<Integer> filters = new LinkedList<Integer>();

        List<Integer> selecteds = spinnerMusicType.getSelectedIndicies();

        // With music options [3, 7, 9] and positions 0 and 2 selected, the result is [3, 9].
        for(int loop = 0 ; loop <= spinnerMusicType.getSelectedIndicies().size() - 1 ; loop++) {

            filters.add(events.globalAppClass.keyValuesResponse.music.get( selecteds.get(loop) ).option);

        }

        return filters;

    }

    public void PopulateCities(){
        try {
            cities = new String[events.globalAppClass.getCitiesResponse.cities.size()];
            int selected = 0;

            // If no city matches city_id, selected stays 0 and the first city is chosen.
            for (int loop = 0; loop <= events.globalAppClass.getCitiesResponse.cities.size() - 1; loop++) {
                cities[loop] = events.globalAppClass.getCitiesResponse.cities.get(loop).city_name;
                if (events.globalAppClass.getCitiesResponse.cities.get(loop).id == events.city_id) selected = loop;
            }

            adapterCities = new ArrayAdapter<String>(events, R.layout.layout_spinner_item, cities);
            adapterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerCities.setAdapter(adapterCities);
            // The new adapter starts at the first city; the chosen city is selected again.
            spinnerCities.setSelection(selected);
        } catch (Exception ex){}
    }

    public void HideFilter(){

        // A panel that is VISIBLE or still INVISIBLE during its slide-down is animated up and then
        // set GONE.
        if(layoutFilter.getVisibility() != View.GONE) {

            Tools.AnimateUp(events, layoutFilter, new Runnable() {
                @Override
                public void run() {
                    layoutFilter.setVisibility(View.GONE);
                }
            });
        }
    }

}
