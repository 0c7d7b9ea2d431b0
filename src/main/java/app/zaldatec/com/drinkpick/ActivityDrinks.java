/*
 * Lets the user choose preferred non-alcoholic and alcoholic drinks and saves them to the server.
 * Each tile's click handler flips a boolean field and redraws the tile through ShowButtonState.
 * ShowDrinks, called last in onCreate once every view is found, presets those fields and tiles
 * from the cached user data. The save handler turns the booleans into two lists of integer codes,
 * requires at least one entry in each, and sends them with SetDrinks on a BackgroundWorker. On
 * success the returned user data replaces the cached copy and ActivityProfileDetails opens; back
 * navigation opens it as well, but without saving.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.Classes;

import java.util.LinkedList;
import java.util.List;

public class ActivityDrinks extends AppCompatActivity
{
    /**
     * Application object holding the API client, the token and the cached user response that this
     * screen reads and updates.
     */
    GlobalAppClass globalAppClass;

    RelativeLayout btnCoffee;
    RelativeLayout btnTea;
    RelativeLayout btnWater;
    RelativeLayout btnJuice;
    RelativeLayout btnIceTea;
    RelativeLayout btnEnergyDrink;

    RelativeLayout btnBeer;
    RelativeLayout btnLiquors;
    RelativeLayout btnWine;
    RelativeLayout btnSparklingWine;
    RelativeLayout btnAperitive;
    RelativeLayout btnCoctail;

    Button btnSaveDrinks;

    /**
     * Result of SetDrinks, written by the background runnable and read by the completion runnable.
     */
    Classes.CreateUserResponse response;



    ImageView btnBack;

    /**
     * Selection state for each drink tile; the save handler reads these fields, not the tiles'
     * appearance, to decide what it sends.
     */
    boolean bool_btnCofee;
    boolean bool_btnTea;
    boolean bool_btnWater;
    boolean bool_btnMineralWater;
    boolean bool_btnSqueezedJuice;
    boolean bool_btnJuice;
    boolean bool_btnIceTea;
    boolean bool_btnEnergyDrink;

    boolean bool_btnBeer;
    boolean bool_btnLiquors;
    boolean bool_btnWine;
    boolean bool_btnSparklingWine;
    boolean bool_btnAperitive;
    boolean bool_btnCocktail;

    /**
     * Code lists passed to SetDrinks; the save handler clears and refills them on each press, so a
     * second save never carries entries from the first.
     */
    List<Integer> alcoholicDrinks;
    List<Integer> nonAlcoholicDrinks;

    /**
     * Starts with nothing selected and with empty lists; ShowDrinks later switches on the saved
     * selections once onCreate has found the views.
     */
    public ActivityDrinks()
    {
        bool_btnCofee = false;
        bool_btnTea = false;
        bool_btnWater = false;
        bool_btnMineralWater = false;
        bool_btnSqueezedJuice = false;
        bool_btnJuice = false;
        bool_btnIceTea = false;
        bool_btnEnergyDrink = false;

        bool_btnBeer = false;
        bool_btnLiquors = false;
        bool_btnWine = false;
        bool_btnSparklingWine = false;
        bool_btnAperitive = false;
        bool_btnCocktail = false;

        alcoholicDrinks = new LinkedList<>();
        nonAlcoholicDrinks = new LinkedList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drinks);

        globalAppClass = (GlobalAppClass) getApplication();

        // Every tile view is looked up before any handler is attached or ShowDrinks draws it.
        btnCoffee = (RelativeLayout)findViewById(R.id.btnCoffee);
        btnTea = (RelativeLayout)findViewById(R.id.btnTea);
        btnWater = (RelativeLayout)findViewById(R.id.btnWater);
        btnJuice = (RelativeLayout)findViewById(R.id.btnJuice);
        btnIceTea = (RelativeLayout)findViewById(R.id.btnIceTea);
        btnEnergyDrink = (RelativeLayout)findViewById(R.id.btmEnergyDrink);

        btnBeer = (RelativeLayout)findViewById(R.id.btnBeer);
        btnLiquors = (RelativeLayout)findViewById(R.id.btnLiquors);
        btnWine = (RelativeLayout)findViewById(R.id.btnWine);
        btnSparklingWine = (RelativeLayout)findViewById(R.id.btnSparklingWine);
        btnAperitive = (RelativeLayout)findViewById(R.id.btnAperitive);
        btnCoctail = (RelativeLayout)findViewById(R.id.btnCoctail);

        btnSaveDrinks = (Button)findViewById(R.id.btnSaveDrinks);

        btnBack = (ImageView)findViewById(R.id.titleBarBack);

        // The back icon leaves without saving: toggled tiles are dropped and the profile details
        // screen opens in place of this one.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(ActivityDrinks.this, ActivityProfileDetails.class));
                finish();
            }
        });

        btnCoffee.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every tile handler follows this pattern: flip the field, then pass the new state
                // to ShowButtonState along with the tile's image id, drawable pair and label id.
                // Tapping twice returns the tile to its original look.
                bool_btnCofee = !bool_btnCofee;
                ShowButtonState(btnCoffee, bool_btnCofee,R.id.imageView4, R.drawable.coffee_active, R.drawable.coffee, R.id.textView14);
            }
        });

        btnTea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnTea = !bool_btnTea;
                ShowButtonState(btnTea, bool_btnTea, R.id.imageView5, R.drawable.tea_active, R.drawable.tea, R.id.textView15);
            }
        });

        btnWater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnWater = !bool_btnWater;
                ShowButtonState(btnWater, bool_btnWater, R.id.imageView16, R.drawable.water_active, R.drawable.water, R.id.textView26);
            }
        });

        btnJuice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnJuice = !bool_btnJuice;
                ShowButtonState(btnJuice, bool_btnJuice, R.id.imageView9, R.drawable.juice_active, R.drawable.juice, R.id.textView19);
            }
        });

        btnIceTea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnIceTea = !bool_btnIceTea;
                ShowButtonState(btnIceTea, bool_btnIceTea, R.id.imageView10, R.drawable.ice_tea_active, R.drawable.ice_tea, R.id.textView20);
            }
        });

        btnEnergyDrink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnEnergyDrink = !bool_btnEnergyDrink;
                ShowButtonState(btnEnergyDrink, bool_btnEnergyDrink, R.id.imageView11, R.drawable.energy_drink_active, R.drawable.energy_drink, R.id.textView21);
            }
        });

        btnBeer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnBeer = !bool_btnBeer;
                ShowButtonState(btnBeer, bool_btnBeer, R.id.imageView31, R.drawable.beer_active, R.drawable.beer, R.id.textView31);
            }
        });

        btnLiquors.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnLiquors = !bool_btnLiquors;
                ShowButtonState(btnLiquors, bool_btnLiquors, R.id.imageView32, R.drawable.whiskey_active, R.drawable.whiskey, R.id.textView32);
            }
        });

        btnWine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnWine = !bool_btnWine;
                ShowButtonState(btnWine, bool_btnWine, R.id.imageView33, R.drawable.wine_active, R.drawable.wine, R.id.textView33);
            }
        });

        btnSparklingWine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnSparklingWine = !bool_btnSparklingWine;
                ShowButtonState(btnSparklingWine, bool_btnSparklingWine, R.id.imageView41, R.drawable.sparkling_wine_active, R.drawable.sparkling_wine, R.id.textView41);
            }
        });

        btnAperitive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnAperitive = !bool_btnAperitive;
                ShowButtonState(btnAperitive, bool_btnAperitive, R.id.imageView42, R.drawable.shoot_active, R.drawable.shoot, R.id.textView42);
            }
        });

        btnCoctail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bool_btnCocktail = !bool_btnCocktail;
                ShowButtonState(btnCoctail, bool_btnCocktail, R.id.imageView43, R.drawable.coctail_active, R.drawable.coctail, R.id.textView43);
            }
        });

        btnSaveDrinks.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both lists are rebuilt from scratch from the boolean fields on each press.
                nonAlcoholicDrinks.clear();
                alcoholicDrinks.clear();

                // Non-alcoholic codes run from 1 to 8 in this order; for example, coffee and juice
                // selected gives [1, 6].
                if (bool_btnCofee)
                {
                    nonAlcoholicDrinks.add(1);
                }
                if (bool_btnTea)
                {
                    nonAlcoholicDrinks.add(2);
                }
                if (bool_btnWater)
                {
                    nonAlcoholicDrinks.add(3);
                }
                if (bool_btnMineralWater)
                {
                    nonAlcoholicDrinks.add(4);
                }
                if (bool_btnSqueezedJuice)
                {
                    nonAlcoholicDrinks.add(5);
                }
                if (bool_btnJuice)
                {
                    nonAlcoholicDrinks.add(6);
                }
                if (bool_btnIceTea)
                {
                    nonAlcoholicDrinks.add(7);
                }
                if (bool_btnEnergyDrink)
                {
                    nonAlcoholicDrinks.add(8);
                }

                // Alcoholic codes use a separate numbering from 1 to 6, so code 1 here is the beer
                // tile, not coffee; wine and cocktail selected gives [3, 6].
                if (bool_btnBeer)
                {
                    alcoholicDrinks.add(1);
                }
                if (bool_btnLiquors)
                {
                    alcoholicDrinks.add(2);
                }
                if (bool_btnWine)
                {
                    alcoholicDrinks.add(3);
                }
                if (bool_btnSparklingWine)
                {
                    alcoholicDrinks.add(4);
                }
                if (bool_btnAperitive)
                {
                    alcoholicDrinks.add(5);
                }
                if (bool_btnCocktail)
                {
                    alcoholicDrinks.add(6);
                }



                // The alcoholic check comes first, so when both lists are empty only the alcoholic
                // message appears; nothing is sent until both lists have at least one entry.
                if (alcoholicDrinks.size() == 0)
                {
                    Tools.Toast(ActivityDrinks.this, getString(R.string.toast_select_atleast_one_alcoholic));
                    return;
                }

                if (nonAlcoholicDrinks.size() == 0)
                {
                    Tools.Toast(ActivityDrinks.this, getString(R.string.toast_select_atleast_one_nonalcoholic));
                    return;
                }

                // Disabled so repeated taps cannot start overlapping saves while the request is
                // running; the completion runnable turns it back on.
                btnSaveDrinks.setEnabled(false);

                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {

                        // Passes the activity's own list fields along with the user hash and API
                        // token; the result is stored for the completion runnable.
                        response = globalAppClass.api.SetDrinks(globalAppClass.userResponse.userData.hash, nonAlcoholicDrinks, alcoholicDrinks, globalAppClass.api_token);

                    }
                }, new Runnable() {
                    @Override
                    public void run()
                    {
                        // Re-enabled before the error check so the user can retry after a failure.
                        btnSaveDrinks.setEnabled(true);

                        // On error the server message is shown and the screen stays open with the
                        // current selections, so the user can adjust them and save again.
                        if (response.response.error)
                        {
                            Tools.ToastError(ActivityDrinks.this, response.response.message);
                        }
                        else
                        {
                            // Replacing the cached user data lets ShowDrinks show the saved
                            // choices the next time this screen opens.
                            globalAppClass.userResponse.userData = response.userData;

                            // Opens profile details, then finishes this screen so that going back
                            // from there does not return here.
                            startActivity(new Intent(ActivityDrinks.this, ActivityProfileDetails.class));
                            finish();
                        }
                    }
                }, ActivityDrinks.this);



            }
        });

        // Must run after every findViewById call above, because it redraws tiles through those
        // fields.
        ShowDrinks();
    }

    /**
     * Presets tiles from the cached user's saved codes, which arrive as strings ("1", "6", ...),
     * while the save handler sends integers. It only switches tiles on; anything not listed stays
     * in the constructor's false state. A null list skips that whole group.
     */
    private void ShowDrinks()
    {
        if (globalAppClass.userResponse.userData.non_alcoholic != null)
        {
            for (String code : globalAppClass.userResponse.userData.non_alcoholic)
            {
                // Separate ifs are used here, but each code matches at most one branch either way;
                // a code without a branch changes nothing.
                if (code.equals("1"))
                {
                    bool_btnCofee = true;
                    ShowButtonState(btnCoffee, true, R.id.imageView4, R.drawable.coffee_active, R.drawable.coffee, R.id.textView14);
                }

                if (code.equals("2"))
                {
                    bool_btnTea = true;
                    ShowButtonState(btnTea, true, R.id.imageView5, R.drawable.tea_active, R.drawable.tea, R.id.textView15);
                }

                if (code.equals("3"))
                {
                    bool_btnWater = true;
                    ShowButtonState(btnWater, true, R.id.imageView16, R.drawable.water_active, R.drawable.water, R.id.textView26);
                }

                if (code.equals("6"))
                {
                    bool_btnJuice = true;
                    ShowButtonState(btnJuice, true, R.id.imageView9, R.drawable.juice_active, R.drawable.juice, R.id.textView19);
                }

                if (code.equals("7"))
                {
                    bool_btnIceTea = true;
                    ShowButtonState(btnIceTea, true, R.id.imageView10, R.drawable.ice_tea_active, R.drawable.ice_tea, R.id.textView20);
                }

                if (code.equals("8"))
                {
                    bool_btnEnergyDrink = true;
                    ShowButtonState(btnEnergyDrink, true, R.id.imageView11, R.drawable.energy_drink_active, R.drawable.energy_drink, R.id.textView21);
                }
            }
        }

        // The alcoholic group is read independently, so a null non-alcoholic list does not stop
        // it.
        if (globalAppClass.userResponse.userData.alcoholic != null)
        {
            for (String code : globalAppClass.userResponse.userData.alcoholic)
            {
                // Alcoholic codes follow the save handler's numbering, from "1" for beer to "6"
                // for cocktail; an unknown code falls through every branch.
                if (code.equals("1"))
                {
                    bool_btnBeer = true;
                    ShowButtonState(btnBeer, true, R.id.imageView31, R.drawable.beer_active, R.drawable.beer, R.id.textView31);
                }

                else if (code.equals("2"))
                {
                    bool_btnLiquors = true;
                    ShowButtonState(btnLiquors, true, R.id.imageView32, R.drawable.whiskey_active, R.drawable.whiskey, R.id.textView32);
                }

                else if (code.equals("3"))
                {
                    bool_btnWine = true;
                    ShowButtonState(btnWine, true, R.id.imageView33, R.drawable.wine_active, R.drawable.wine, R.id.textView33);
                }

                else if (code.equals("4"))
                {
                    bool_btnSparklingWine = true;
                    ShowButtonState(btnSparklingWine, true,R.id.imageView41, R.drawable.sparkling_wine_active, R.drawable.sparkling_wine, R.id.textView41);
                }

                else if (code.equals("5"))
                {
                    bool_btnAperitive = true;
                    ShowButtonState(btnAperitive, true,R.id.imageView42, R.drawable.shoot_active, R.drawable.shoot, R.id.textView42);
                }

                else if (code.equals("6"))
                {
                    bool_btnCocktail = true;
                    ShowButtonState(btnCoctail, true,R.id.imageView43, R.drawable.coctail_active, R.drawable.coctail, R.id.textView43);
                }
            }
        }
    }

    /**
     * System back behaves like the title-bar icon: it opens profile details and closes this screen
     * without saving.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(ActivityDrinks.this, ActivityProfileDetails.class));
        finish();
    }

    /**
     * Draws one tile in its selected or unselected style. Selected gets a white background, the
     * active drawable and black label text. Unselected gets the bordered transparent background,
     * the plain drawable and white text. The image and label are looked up across the whole
     * activity layout, not inside v, so their ids must be unique in the layout.
     */
    private void ShowButtonState(View v, boolean selected, int imageViewId, int imageActive, int image, int textViewId)
    {
        if (selected)
        {
            v.setBackgroundColor(ContextCompat.getColor(ActivityDrinks.this, R.color.white));
            findViewById(imageViewId).setBackgroundResource(imageActive);
            ((TextView)findViewById(textViewId)).setTextColor(ContextCompat.getColor(ActivityDrinks.this, R.color.text_black));

        } else {
            // The unselected look restores the bordered background drawable instead of a plain
            // color.
            v.setBackgroundResource(R.drawable.button_transparent_white_border);
            findViewById(imageViewId).setBackgroundResource(image);
            ((TextView)findViewById(textViewId)).setTextColor(ContextCompat.getColor(ActivityDrinks.this, R.color.white));
        }
    }
}
