/*
 * Shows one of three user lists: drinking buddies, sent requests or received requests. Which one
 * is chosen by selected_view, which starts from the "buddy_view" extra and changes when a tab
 * button is pressed. getList bolds the matching tab, clears the old rows, fetches the list in a
 * BackgroundWorker and builds a DrinkBuddiesAdapter. That adapter's button callback dispatches
 * accept/deny, chat and unfriend actions, each running its own API call and then, for list
 * changes, calling getList again. getList also runs from onResume, so the list is fetched again
 * whenever the screen returns to the front, including right after onCreate.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.list_adapters.DrinkBuddiesAdapter;

public class ActivityDrinkingBuddies extends AppCompatActivity {

    private GlobalAppClass globalAppClass;

    private ImageView btnBack, imgSearch;

    private ExpandableListView lvPeople;

    private DrinkBuddiesAdapter drinkingBuddiesAdapter;

    private Button btnDrinkBuddies, btnSentRequests, btnIncomingRequests;

    /**
     * Only 1, 2 and 3 have branches in getList and setButtonBold. Adapter flags and button actions
     * are also keyed to these values.
     */
    private int selected_view = 1; //1 = buddies; 2 = sent requests; 3 = received requests

    /**
     * Written by whichever of the three list fetches last ran, and read by getList's completion
     * runnable.
     */
    private Classes.GetDrinkingBuddies getDrinkingBuddies;
    /**
     * Result of accepting or denying a received request.
     */
    private SimpleResponse requestResponse;
    /**
     * Result of InitiateChat; the chat screen opens only when it reports no error.
     */
    private SimpleResponse initChatResponse;

    /**
     * Result of removing a buddy or sending a buddy request. Both calls share this field and the
     * same completion handling.
     */
    private Classes.GetDrinkingBuddies drinkBuddyResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drinking_buddies);

        globalAppClass = (GlobalAppClass) getApplication();

        btnBack = findViewById(R.id.titleBarBack);

        lvPeople = findViewById(R.id.lvPeople);

        imgSearch = findViewById(R.id.imgSearch);

        btnDrinkBuddies = findViewById(R.id.btnDrinkBuddies);
        btnSentRequests = findViewById(R.id.btnSentRequests);
        btnIncomingRequests = findViewById(R.id.btnIncomingRequests);

        // Without extras the screen opens on the buddies list (1).
        if (getIntent().getExtras() != null) {
            selected_view = getIntent().getExtras().getInt("buddy_view", 1);
        }

        btnDrinkBuddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected_view = 1;
                getList();
            }
        });

        btnSentRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected_view = 2;
                getList();
            }
        });

        btnIncomingRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected_view = 3;
                getList();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityDrinkingBuddies.this, ActivityDrinkingBuddiesSearch.class));
            }
        });

        // onResume also calls getList right after onCreate, so the first list is requested twice
        // on start.
        getList();
    }

    /**
     * Refreshes the current tab. It styles the tab, clears the previous adapter, then builds and
     * attaches a new adapter only when the fetch reports no error. It is public and re-entrant,
     * being called from tabs, onResume and after each successful action.
     */
    public void getList() {
        setButtonBold(selected_view);

        // Empties the old rows before the fetch starts, so rows from the previous tab aren't shown
        // while the new list loads or after a failed fetch.
        if (drinkingBuddiesAdapter != null) {
            drinkingBuddiesAdapter.Clear();
        }

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // The branch is chosen when the worker runs, so it uses the selected_view current
                // at that moment.
                if (selected_view == 1) {
                    getDrinkingBuddies = globalAppClass.api.GetDrinkingBuddies(
                            globalAppClass.userResponse.userData.hash,
                            globalAppClass.api_token);
                } else if (selected_view == 2) {
                    getDrinkingBuddies = globalAppClass.api.GetSentPendingRequests(
                            globalAppClass.userResponse.userData.hash,
                            globalAppClass.api_token);
                } else if (selected_view == 3) {
                    getDrinkingBuddies = globalAppClass.api.GetReceivedPendingRequests(
                            globalAppClass.userResponse.userData.hash,
                            globalAppClass.api_token);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On error the cleared adapter stays attached, so the list shows empty with the
                // error toast.
                if (getDrinkingBuddies.response.error) {
                    Tools.ToastError(ActivityDrinkingBuddies.this, getDrinkingBuddies.response.message);
                } else {
                    // The boolean arguments come from selected_view: the first is true only for
                    // view 3, the second is always false, and the last two are true only for view
                    // 1. Example: view 2 passes false, false, false, false.
                    drinkingBuddiesAdapter = new DrinkBuddiesAdapter(ActivityDrinkingBuddies.this, getDrinkingBuddies.users,
                            globalAppClass, globalAppClass.keyValuesResponse, (selected_view == 3) ? true : false, false, (selected_view == 1) ? true : false, (selected_view == 1) ? true : false);
                    drinkingBuddiesAdapter.setOnButtonClicked(new DrinkBuddiesAdapter.OnButtonClicked() {
                        @Override
                        public void onButtonClicked(final int buttonId, final Classes.UserData user) {
                            // Accept and deny act only while the received-requests tab is shown;
                            // taps in other tabs do nothing.
                            if (buttonId == R.id.btnAccept || buttonId == R.id.btnDeny) {
                                if (selected_view == 3) {
                                    new BackgroundWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The decision is sent as the strings "true" or
                                            // "false", together with the request's request_id.
                                            requestResponse = globalAppClass.api.SendDrinkingBuddyResponse(globalAppClass.userResponse.userData.hash,
                                                    (buttonId == R.id.btnAccept) ? "true" : "false", user.request_id, globalAppClass.api_token);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (requestResponse.error) {
                                                Tools.ToastError(ActivityDrinkingBuddies.this, requestResponse.message);
                                            } else {
                                                // Accepting switches to the buddies tab, so the
                                                // following getList shows the new buddy. Denying
                                                // keeps the received tab, which is refetched without
                                                // that request.
                                                if (buttonId == R.id.btnAccept) {
                                                    selected_view = 1;
                                                    Tools.Toast(ActivityDrinkingBuddies.this, getString(R.string.toast_drink_buddy_response_accepted));
                                                } else {
                                                    Tools.Toast(ActivityDrinkingBuddies.this, getString(R.string.toast_drink_buddy_response_denied));
                                                }
                                                getList();
                                            }
                                        }
                                    }, ActivityDrinkingBuddies.this);
                                }
                            } else if (buttonId == R.id.btnChat) {
                                // Chat acts only in the buddies tab. ActivityChat opens with the
                                // buddy's hash, age and nickname extras only after InitiateChat
                                // succeeds.
                                if (selected_view == 1) {
                                    new BackgroundWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            initChatResponse = globalAppClass.api.InitiateChat(globalAppClass.userResponse.userData.hash, user.hash, globalAppClass.api_token);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (initChatResponse.error) {
                                                Tools.ToastError(ActivityDrinkingBuddies.this, initChatResponse.message);
                                            } else {
                                                startActivity(new Intent(ActivityDrinkingBuddies.this, ActivityChat.class)
                                                        .putExtra("hash", user.hash)
                                                        .putExtra("age", user.age)
                                                        .putExtra("nickname", user.nickname));
                                            }
                                        }
                                    }, ActivityDrinkingBuddies.this);
                                }
                            } else if (buttonId == R.id.btnUnfriend) {
                                // The call is chosen by is_drinking_buddy: true removes the buddy,
                                // false sends a buddy request. Either success refreshes the list
                                // and shows the removed toast.
                                if (selected_view == 1) {
                                    new BackgroundWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (user.is_drinking_buddy) {
                                                drinkBuddyResponse = globalAppClass.api.RemoveDrinkingBuddy(globalAppClass.userResponse.userData.hash, user.hash,
                                                        globalAppClass.api_token);
                                            } else {
                                                drinkBuddyResponse = globalAppClass.api.SendDrinkingBuddyRequest(globalAppClass.userResponse.userData.hash, user.hash,
                                                        globalAppClass.api_token);
                                            }
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (drinkBuddyResponse.response.error) {
                                                Tools.ToastError(ActivityDrinkingBuddies.this, drinkBuddyResponse.response.message);
                                            } else {
                                                // The refresh is started before the toast, but the
                                                // toast appears at once because getList's fetch runs
                                                // in its own worker.
                                                getList();
                                                Tools.Toast(ActivityDrinkingBuddies.this, getString(R.string.toast_drink_buddy_removed));
                                            }
                                        }
                                    }, ActivityDrinkingBuddies.this);
                                }
                            }
                        }
                    });
                    lvPeople.setAdapter(drinkingBuddiesAdapter);
                }
            }
        }, this);
    }

    /**
     * Resets all three tabs to normal weight, then bolds the selected one and copies its label
     * into the title bar. Example: 2 bolds the sent-requests button and shows its text as the
     * title. Any other value leaves all three tabs normal and the title unchanged.
     */
    private void setButtonBold(int selected_view) {
        btnDrinkBuddies.setTypeface(null, Typeface.NORMAL);
        btnSentRequests.setTypeface(null, Typeface.NORMAL);
        btnIncomingRequests.setTypeface(null, Typeface.NORMAL);

        switch (selected_view) {
            case 1:
                btnDrinkBuddies.setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.titleBarTitle)).setText(btnDrinkBuddies.getText().toString());
                break;

            case 2:
                btnSentRequests.setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.titleBarTitle)).setText(btnSentRequests.getText().toString());
                break;

            case 3:
                btnIncomingRequests.setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.titleBarTitle)).setText(btnIncomingRequests.getText().toString());
                break;
        }

    }

    /**
     * Refetches on every return to this screen, so changes made on the search screen appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getList();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Both the title-bar back button and the system back key end here; the screen just finishes
     * with no result set.
     */
    private void backPress() {
        finish();
    }
}
