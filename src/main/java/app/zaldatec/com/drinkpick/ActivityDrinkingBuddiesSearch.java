/*
 * Searches for other users by the typed text and lets the user send or withdraw drinking-buddy
 * links from the results. A search starts from the search icon or from the keyboard done action,
 * and both require at least 3 characters. It runs through BackgroundWorker: one runnable calls the
 * API and stores the result in a field, and the other reads that field to show an error or fill
 * the expandable list with a new adapter. The adapter's button callback makes a second API round
 * trip the same way and closes the screen when it succeeds.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.list_adapters.DrinkBuddiesAdapter;

public class ActivityDrinkingBuddiesSearch extends AppCompatActivity
{

    private ImageView btnBack;
    private ExpandableListView lvPeople;
    private ImageView imgSearch;
    private EditText etSearch;

    /**
     * Search result handed from the API runnable to the completion runnable in
     * searchDrinkingBuddies; it is replaced on every search.
     */
    private Classes.GetDrinkingBuddies getDrinkingBuddies;

    private DrinkBuddiesAdapter drinkingBuddiesAdapter;

    private GlobalAppClass globalAppClass;

    /**
     * Result of the add or remove call made from a result row, read by that call's completion
     * runnable.
     */
    private Classes.GetDrinkingBuddies drinkBuddyResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drinking_buddies_search);

        globalAppClass = (GlobalAppClass) getApplication();

        btnBack = (ImageView)findViewById(R.id.titleBarBack);
        lvPeople = (ExpandableListView)findViewById(R.id.lvPeople);
        imgSearch = (ImageView)findViewById(R.id.imgSearch);
        etSearch = (EditText)findViewById(R.id.etSearch);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Length counts every character typed, spaces included: "ab" only shows the
                // minimum-length message, while "abc" starts a search.
                if (etSearch.getText().length() < 3)
                {
                    Tools.ToastError(ActivityDrinkingBuddiesSearch.this, getString(R.string.toast_search_min_3_chars));
                }
                else
                {
                    searchDrinkingBuddies();
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The keyboard "done" action searches under the same 3-character rule as the
                // button. Returning false lets the editor also run its default handling for the
                // action.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (etSearch.getText().length() < 3)
                        Tools.ToastError(ActivityDrinkingBuddiesSearch.this, getString(R.string.toast_search_min_3_chars));
                    else
                        searchDrinkingBuddies();
                }
                return false;
            }
        });

    }

    public void searchDrinkingBuddies()
    {
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // The search text is read here, when this runnable runs, so it uses whatever the
                // field holds at that moment, together with the signed-in user's hash and the API
                // token.
                getDrinkingBuddies = globalAppClass.api.SearchDrinkingBuddies(globalAppClass.userResponse.userData.hash, etSearch.getText().toString(), globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On error only the server message is shown, and the list keeps its previous
                // adapter and rows.
                if (getDrinkingBuddies.response.error)
                {
                    Tools.ToastError(ActivityDrinkingBuddiesSearch.this, getDrinkingBuddies.response.message);
                }
                else
                {
                    // A new adapter is built for every successful search, so the button callback
                    // below is attached to each new adapter before it replaces the list's adapter.
                    drinkingBuddiesAdapter = new DrinkBuddiesAdapter(ActivityDrinkingBuddiesSearch.this, getDrinkingBuddies.users, globalAppClass, globalAppClass.keyValuesResponse, false, true, false, false);

                    drinkingBuddiesAdapter.setOnButtonClicked(new DrinkBuddiesAdapter.OnButtonClicked() {
                        @Override
                        public void onButtonClicked(int viewId, final Classes.UserData user)
                        {
                            // Only the send-request button is handled; any other view id reported
                            // by the adapter is ignored.
                            if (viewId == R.id.btnSendRequest)
                            {
                                new BackgroundWorker(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The same button toggles: an existing buddy is removed,
                                        // and anyone else is sent a request.
                                        if (user.is_drinking_buddy)
                                        {
                                            drinkBuddyResponse = globalAppClass.api.RemoveDrinkingBuddy(globalAppClass.userResponse.userData.hash, user.hash, globalAppClass.api_token);
                                        }
                                        else
                                        {
                                            drinkBuddyResponse = globalAppClass.api.SendDrinkingBuddyRequest(globalAppClass.userResponse.userData.hash, user.hash, globalAppClass.api_token);
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (drinkBuddyResponse.response.error)
                                        {
                                            Tools.ToastError(ActivityDrinkingBuddiesSearch.this, drinkBuddyResponse.response.message);
                                        }
                                        else
                                        {
                                            // user.is_drinking_buddy is read again here to pick
                                            // the toast, so the message matches the call made
                                            // above; on success the whole screen closes instead of
                                            // refreshing the list.
                                            Tools.Toast(ActivityDrinkingBuddiesSearch.this, getString(user.is_drinking_buddy ? R.string.toast_drink_buddy_removed : R.string.toast_drink_buddy_request_sent));
                                            finish();
                                        }
                                    }
                                }, ActivityDrinkingBuddiesSearch.this);
                            }
                        }
                    });

                    lvPeople.setAdapter(drinkingBuddiesAdapter);
                }
            }
        }, ActivityDrinkingBuddiesSearch.this);
    }

    @Override
    public void onBackPressed()
    {
        backPress();
    }

    /**
     * Shared by the title-bar back icon and the system back key; it only closes this screen.
     */
    private void backPress()
    {
        finish();
    }
}
