/*
 * Lets the user view and remove saved cards, or enter billing details when none are stored.
 * ShowCards decides which view is shown: an empty stored billing address shows the form, and
 * anything else shows the card list. The add button first reveals the form, then validates it and
 * saves it through the API. A RESULT_OK for request 12341 triggers a reload of the user's data.
 * After a successful save or reload, UseUserResponse copies the returned user data into the shared
 * GlobalAppClass object and either closes the screen or redraws it. Every background call writes
 * the shared userResponse field, and its completion runnable reads that field.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.CardsAdapter;

/**
 * Shows the user's saved cards or, when no billing address is stored, a billing details form. With
 * the "register" extra true, the caller gets RESULT_OK from the title-bar back button, after the
 * billing data is saved or after a successful reload.
 */
public class ActivityCreditCards extends AppCompatActivity {

    /**
     * Stays false when the intent has no extras or no "register" key.
     */
    boolean register = false;

    GlobalAppClass globalAppClass;
    /**
     * Holds the result of whichever API call last finished: billing save, reload or card delete.
     * Each completion runnable reads it right after its own call stored it.
     */
    Classes.CreateUserResponse userResponse;

    ListView lvCards;
    CardsAdapter cardsAdapter;

    LinearLayout layoutCardDetails;

    EditText etCardholderName;
    EditText etBillingAddress;
    EditText etBillingCity;
    EditText etBillingPostalCode;
    EditText etBillingCountry;

    ImageView backButton;

    Button btnAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);

        backButton = findViewById(R.id.titleBarBack);

        globalAppClass = (GlobalAppClass) getApplication();

        lvCards = findViewById(R.id.lvCards);

        layoutCardDetails = findViewById(R.id.layoutCardDetails);

        etCardholderName = findViewById(R.id.etCardholderName);
        etBillingAddress = findViewById(R.id.etBillingAddress);
        etBillingCity = findViewById(R.id.etBillingCity);
        etBillingPostalCode = findViewById(R.id.etPostalCode);
        etBillingCountry = findViewById(R.id.etBillingCountry);


        btnAddCard = findViewById(R.id.btnAddCard);

        // Without this check, getExtras() returning null would make getBoolean throw.
        if (getIntent().getExtras() != null) {
            register = getIntent().getExtras().getBoolean("register", false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system back key goes through onBackPressed instead, and that path never sets
                // a result.
                if (register) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button has two roles. While the form is hidden, a press only reveals it (see
                // the else branch). While the form is visible, a press validates and submits it.
                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                    // Fields are checked in form order, and only the first empty one is reported,
                    // so one press gives one toast. Only length is tested, so text made of spaces
                    // passes.
                    if (etCardholderName.getText().toString().length() == 0) {
                        Tools.Toast(ActivityCreditCards.this, getString(R.string.card_cardholder_not_entered));
                    } else if (etBillingAddress.getText().toString().length() == 0) {
                        Tools.Toast(ActivityCreditCards.this, getString(R.string.card_billingAddress_not_entered));
                    } else if (etBillingCity.getText().toString().length() == 0) {
                        Tools.Toast(ActivityCreditCards.this, getString(R.string.card_billingCity_not_entered));
                    } else if (etBillingPostalCode.getText().toString().length() == 0) {
                        Tools.Toast(ActivityCreditCards.this, getString(R.string.card_postalCode_not_entered));
                    } else if (etBillingCountry.getText().toString().length() == 0) {
                        Tools.Toast(ActivityCreditCards.this, getString(R.string.card_billingCounty_not_entered));
                    } else {
                        new BackgroundWorker(new Runnable() {
                            @Override
                            public void run() {
                                // Sends the user's hash, the five form values as typed and the API
                                // token. The whole returned response replaces userResponse.
                                userResponse = globalAppClass.api.SetBillingData(globalAppClass.userResponse.userData.hash,
                                        etCardholderName.getText().toString(),
                                        etBillingAddress.getText().toString(),
                                        etBillingCity.getText().toString(),
                                        etBillingPostalCode.getText().toString(),
                                        etBillingCountry.getText().toString(), globalAppClass.api_token);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // On error the form stays visible with its text, so the user can
                                // correct it and press again.
                                if (userResponse.response.error) {
                                    Tools.ToastError(ActivityCreditCards.this, userResponse.response.message);
                                } else {
                                    // The saved billing data is used as a successful reload's is.
                                    UseUserResponse();
                                }
                            }
                        }, ActivityCreditCards.this);
                    }
                } else {
                    lvCards.setVisibility(View.GONE);
                    layoutCardDetails.setVisibility(View.VISIBLE);
                }
            }
        });

        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // Picks the initial view from the user data already held in GlobalAppClass; no fetch
        // happens at start.
        ShowCards();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, is ignored.
        if (requestCode == 12341 && resultCode == RESULT_OK) {
            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    // Reloads the complete user record by hash, so cards added elsewhere appear
                    // once UseUserResponse stores it.
                    userResponse = globalAppClass.api.GetUserDataByHash(globalAppClass.userResponse.userData.hash,
                            globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (userResponse.response.error) {
                        Tools.ToastError(ActivityCreditCards.this, userResponse.response.message);
                    } else {
                        UseUserResponse();
                    }
                }
            }, ActivityCreditCards.this);
        }
    }

    /**
     * Replaces the shared userData in GlobalAppClass, so later reads anywhere in the app see the
     * new billing data and cards.
     */
    private void UseUserResponse() {
        globalAppClass.userResponse.userData = userResponse.userData;

        // In the register flow a successful save or reload closes the screen
        // with RESULT_OK instead of showing the list.
        if (register) {
            setResult(RESULT_OK);
            finish();
        } else {
            ShowCards();
        }
    }

    /**
     * Example: billing_address "" shows the form even when cards exist. Any non-empty address
     * shows the list, even with zero cards.
     */
    private void ShowCards() {
        if (globalAppClass.userResponse.userData.billing_address.equals("")) {
            lvCards.setVisibility(View.GONE);
            layoutCardDetails.setVisibility(View.VISIBLE);
        } else {
            lvCards.setVisibility(View.VISIBLE);
            layoutCardDetails.setVisibility(View.GONE);

            // Clears the remove callback on the previous adapter before a new one replaces it, so
            // the old adapter holds no link back to this screen.
            if (cardsAdapter != null) {
                cardsAdapter.setOnRemovePressed(null);
            }

            // Copies the cards list into an array of the same size. An empty list gives an empty
            // array and a blank list view.
            cardsAdapter = new CardsAdapter(ActivityCreditCards.this, R.layout.layout_card_item,
                    globalAppClass.userResponse.userData.cards.toArray(new Classes.Card[globalAppClass.userResponse.userData.cards.size()]));
            cardsAdapter.setOnRemovePressed(new CardsAdapter.OnRemovePressed() {
                @Override
                public void onRemovePressed(final Classes.Card card, int pos) {
                    // The deletion runs only through the runnable given to the yes/no dialog;
                    // nothing is removed before the user confirms.
                    new DialogYesNo(ActivityCreditCards.this, getString(R.string.dialog_title_remove_card), getString(R.string.dialog_message_remove_card), new Runnable() {
                        @Override
                        public void run() {
                            new BackgroundWorker(new Runnable() {
                                @Override
                                public void run() {
                                    // Deletes by card id, and the response carries the user's
                                    // updated data.
                                    userResponse = globalAppClass.api.DeleteCard(globalAppClass.userResponse.userData.hash, card.id, globalAppClass.api_token);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    if (userResponse.response.error) {
                                        Tools.ToastError(ActivityCreditCards.this, userResponse.response.message);
                                    } else {
                                        // Stores the updated data and rebuilds the list. If the
                                        // last card was removed but a billing address remains,
                                        // ShowCards shows an empty list rather than the form.
                                        globalAppClass.userResponse.userData = userResponse.userData;
                                        ShowCards();
                                    }
                                }
                            }, ActivityCreditCards.this);
                        }
                    }, null, true);
                }
            });

            lvCards.setAdapter(cardsAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: with the form opened over 2 cards, back returns to the list. With 0 cards, back
        // finishes the screen, because there is no list to return to. Neither path sets RESULT_OK.
        if (layoutCardDetails.getVisibility() == View.VISIBLE && globalAppClass.userResponse.userData.cards.size() != 0) {
            lvCards.setVisibility(View.VISIBLE);
            layoutCardDetails.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
