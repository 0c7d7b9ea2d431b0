/*
 * Shows a filter dialog over the map screen with checkboxes for favorites and green places and
 * multi-select spinners for music types and place categories. ShowDialog builds a new dialog on
 * each call and restores the last applied choices from this object's fields. Apply copies the
 * checkbox states into the public flags and converts the chosen positions into integer option
 * values for GetMusicFilter and GetCategoriesFilter. It then clears main.last_checked_location and
 * closes the dialog, without calling back into the map itself.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.zaldatec.com.drinkpick.ActivityMap;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;

import java.util.ArrayList;
import java.util.List;

public class DialogFilterMap {

    Spinner spinnerCities;
    MultiselectSpinner spinnerMusicType, spinnerCategory;
    Button btnApply;

    String[] cities;
    String[] musicTypes;
    String[] placeCategories;

    /**
     * Positions chosen at the last Apply, handed back to the spinners on the next ShowDialog so
     * the previous selection reappears.
     */
    List<Integer> selectedMusicFilter = new ArrayList<>();
    List<Integer> selectedCategoryFilter = new ArrayList<>();

    /**
     * Integer option values derived from the chosen positions; Apply clears and refills these
     * lists but never replaces them, so callers of the getters keep the same objects.
     */
    List<Integer> musicFilter = new ArrayList<>();
    List<Integer> categoryFilter = new ArrayList<>();

    Dialog dialog;
    ActivityMap main;

    CheckBox chFavorite;
    CheckBox chGreenPlaces;

    public boolean filterFavorites = false;
    public boolean show_green_places = false;
    boolean spinnerFirstSelectEscape = true;

    public DialogFilterMap(ActivityMap main) {
        this.main = main;
    }

    /**
     * Fills cities with the names from the cities response; any exception here is caught and
     * dropped.
     */
    public void PopulateCities() {
        try {

            cities = new String[main.globalApplicationClass.getCitiesResponse.cities.size()];

            for(int i = 0; i <= main.globalApplicationClass.getCitiesResponse.cities.size() - 1; i++) {
                cities[i] = main.globalApplicationClass.getCitiesResponse.cities.get(i).city_name;
            }

        } catch (Exception ignore) {

        }
    }

    public List<Integer> GetCategoriesFilter() {
        return categoryFilter;
    }

    public List<Integer> GetMusicFilter() {
        return musicFilter;
    }

    /**
     * Needs ShowDialog to have run first, since dialog is only assigned there.
     */
    public void HideFilter() {
        dialog.cancel();
    }

    /**
     * Returns early if already showing. The Apply listener is attached before the spinners are
     * looked up, which works because it reads them only when Apply is tapped.
     */
    public void ShowDialog() {
        if(dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(main);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_map_filter);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnApply = (Button) dialog.findViewById(R.id.mapFilterApply);
        chFavorite = (CheckBox) dialog.findViewById(R.id.chFilterFavorites);
        chGreenPlaces = (CheckBox) dialog.findViewById(R.id.chShowGreenPlaces);

        chFavorite.setChecked(filterFavorites);
        chGreenPlaces.setChecked(show_green_places);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears main.last_checked_location so every Apply reloads the places.
                main.last_checked_location = null;

                filterFavorites = chFavorite.isChecked();
                show_green_places = chGreenPlaces.isChecked();

                musicFilter.clear();
                // Positions index into music_types and place_category, and each option string is
                // parsed as an integer, so category positions 1 and 3 with options "2" and "6"
                // give [2, 6].
                for (int index : spinnerMusicType.getSelectedIndicies()) {
                    musicFilter.add(Integer.valueOf(main.globalApplicationClass.keyValuesResponse.music_types.get(index).option));
                }

                categoryFilter.clear();
                for (int index : spinnerCategory.getSelectedIndicies()) {
                    categoryFilter.add(Integer.valueOf(main.globalApplicationClass.keyValuesResponse.place_category.get(index).option));
                }

                selectedMusicFilter = spinnerMusicType.getSelectedIndicies();
                selectedCategoryFilter = spinnerCategory.getSelectedIndicies();

                dialog.cancel();
            }
        });

        spinnerCategory = (MultiselectSpinner) dialog.findViewById(R.id.mapFilterPlaces);
        spinnerCategory.SetResource(R.layout.layout_spinner_item_black);
        spinnerMusicType = (MultiselectSpinner) dialog.findViewById(R.id.mapFilterMusicType);
        spinnerMusicType.SetResource(R.layout.layout_spinner_item_black);
        spinnerCities = (Spinner) dialog.findViewById(R.id.mapFilterCities);

        musicTypes = new String[main.globalApplicationClass.keyValuesResponse.music_types.size()];
        placeCategories = new String[main.globalApplicationClass.keyValuesResponse.place_category.size()];

        for (int i = 0; i <= main.globalApplicationClass.keyValuesResponse.place_category.size() - 1; i++) {
            placeCategories[i] = main.globalApplicationClass.keyValuesResponse.place_category.get(i).value;
        }

        for (int i = 0; i <= main.globalApplicationClass.keyValuesResponse.music_types.size() - 1; i++) {
            musicTypes[i] = main.globalApplicationClass.keyValuesResponse.music_types.get(i).value;
        }

        // Item texts come from the value fields in list order, so a spinner position matches the
        // same position in the response list used at Apply.
        spinnerCategory.setItems(placeCategories);
        spinnerMusicType.setItems(musicTypes);

        spinnerMusicType.setSelectionArray(selectedMusicFilter);
        spinnerCategory.setSelectionArray(selectedCategoryFilter);

    }

}
