/*
 * Controls the map's filter panel, which holds two multi-select spinners: one for place categories
 * and one for music types. Both are filled from the key/value lists in the activity's application
 * object. Spinner item i is the value text of list entry i, so the getters turn selected indices
 * back into the option codes of those same entries. ShowFilter and HideFilter animate the panel in
 * and out, and submitting either spinner hides it. The constructor reads keyValuesResponse
 * directly, so that data must already be loaded when it runs.
 */
package app.zaldatec.com.drinkpick.main_map;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import app.zaldatec.com.drinkpick.ActivityMap;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;

import java.util.LinkedList;
import java.util.List;

public class MapFilter {
    String[] musicTypes;
    String[] placeCategories;

    ActivityMap main;
    RelativeLayout layoutFilter;
    MultiselectSpinner spinnerCategory;
    MultiselectSpinner spinnerMusicType;

    ArrayAdapter<String> adapterCities;

    /**
     * Starts true and is set to false once the show animation's callback runs.
     */
    boolean spinnerFirstSelectEscape = true;

    public MapFilter(ActivityMap main) {
        this.main = main;
        layoutFilter = (RelativeLayout) main.findViewById(R.id.layoutMapFilter);
        spinnerCategory = (MultiselectSpinner) main.findViewById(R.id.mapFilterPlaces);
        spinnerMusicType = (MultiselectSpinner) main.findViewById(R.id.mapFilterMusicType);

        // Each array is sized from its list so that every spinner index maps one-to-one to a list
        // entry.
        musicTypes = new String[this.main.globalApplicationClass.keyValuesResponse.music.size()];
        placeCategories = new String[this.main.globalApplicationClass.keyValuesResponse.place_category.size()];

        for (int i = 0; i <= this.main.globalApplicationClass.keyValuesResponse.place_category.size() - 1; i++) {
            placeCategories[i] = this.main.globalApplicationClass.keyValuesResponse.place_category.get(i).value;
        }
        for (int i = 0; i <= this.main.globalApplicationClass.keyValuesResponse.music.size() - 1; i++) {
            musicTypes[i] = this.main.globalApplicationClass.keyValuesResponse.music.get(i).value;
        }

        spinnerCategory.setItems(placeCategories);
        spinnerMusicType.setItems(musicTypes);

        // Submitting a selection in either spinner hides the panel through the same HideFilter
        // call.
        spinnerMusicType.submitRunnable = new Runnable() {
            @Override
            public void run() {
                HideFilter();
            }
        };

        spinnerCategory.submitRunnable = new Runnable() {
            @Override
            public void run() {
                HideFilter();
            }
        };
    }

    public void PopulateCities() {

    }

    public void ShowFilter() {
        // The panel is made invisible first, so it keeps its layout space but is not drawn until
        // the callback sets it VISIBLE.
        layoutFilter.setVisibility(View.INVISIBLE);
        Tools.AnimateDown(main, layoutFilter, new Runnable() {
            @Override
            public void run() {
                layoutFilter.setVisibility(View.VISIBLE);
                spinnerFirstSelectEscape = false;
            }
        });
    }

    /**
     * Example: if the selected indices are [0, 2], the result holds music.get(0).option and then
     * music.get(2).option, in the spinner's order; with nothing selected the list is empty.
     */
    public List<Integer> GetMusicFilter() {
        List<Integer> keyValueOptions = new LinkedList<>();
        List<Integer> list = spinnerMusicType.getSelectedIndicies();
        for (int i = 0; i <= spinnerMusicType.getSelectedIndicies().size() - 1; i++) {
            keyValueOptions.add(main.globalApplicationClass.keyValuesResponse.music.get(list.get(i)).option);
        }
        return keyValueOptions;
    }

    /**
     * Same index-to-option mapping as GetMusicFilter, applied to place_category.
     */
    public List<Integer> GetCategoriesFilter() {
        List<Integer> keyValueOptions = new LinkedList<>();
        List<Integer> list = spinnerCategory.getSelectedIndicies();
        for (int i = 0; i <= spinnerCategory.getSelectedIndicies().size() - 1; i++) {
            keyValueOptions.add(main.globalApplicationClass.keyValuesResponse.place_category.get(list.get(i)).option);
        }
        return keyValueOptions;
    }

    public void HideFilter() {
        Tools.AnimateUp(main, layoutFilter, new Runnable() {
            @Override
            public void run() {
                // GONE removes the panel from layout, and IsVisible then returns false.
                layoutFilter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Also returns false before the show animation's callback has run, because the panel is still
     * INVISIBLE then.
     */
    public boolean IsVisible() {
        return layoutFilter.getVisibility() == View.VISIBLE;
    }
}
