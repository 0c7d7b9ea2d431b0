/*
 * Shows the events list for one city and a details panel for a chosen event, loading both through
 * globalAppClass.api. onCreate reads the user's last city and an optional event_id extra, wires
 * the list, search and back controls, then calls GetEvents, which fills the list and, when
 * event_id is non-zero, fetches and opens that event's details. ShowDetails fills the panel and
 * rebinds its check-in, share, map and link handlers for the given event; HideDetails and the back
 * key close it. details_visible and the panel's visibility together decide whether a list tap or
 * back press opens the panel, closes it or leaves the activity.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.dialogs.DialogFilterEvents;
import app.zaldatec.com.drinkpick.list_adapters.EventsAdapter;

import com.budiyev.android.imageloader.ImageLoader;

public class ActivityEvents extends AppCompatActivity {

    /**
     * Public because ActivityEventsFilter reads the cached API responses held here.
     */
    public GlobalAppClass globalAppClass;

    DialogFilterEvents dialogFilterEvents;

    /**
     * Last list response; list positions map one-to-one to response.events, and the map button
     * checks its size.
     */
    Classes.GetEventsForCityResponse response;
    /**
     * Details of the event named by event_id; written by the first runnable of the inner worker
     * and read by the second.
     */
    Classes.EventDetails eventDetailsResponse;


    ListView listView;
    EventsAdapter eventsAdapter;

    /**
     * Selected event positon
     * */
    int selected_event_position = 0;

    /**
     * Selecte city from spinner
     * */
    public int city_id = 0;


    /**
     * ID of event we opned from outside
     * */
    private int event_id = 0;

    /**
     * Set true as soon as ShowDetails starts and false only when HideDetails really hides, so a
     * list tap during the slide-in calls HideDetails, which does nothing because the panel is
     * still INVISIBLE.
     */
    boolean details_visible = false;

    ImageView btnShare;


    RelativeLayout detailsLinearLayout;
    ImageView imgBack;
    ImageView imgSearch;
    LinearLayout detailsImHere;

    Button btnEventClickToCheckIn;

    /**
     * Result of the last check-in or check-out call, written by the first runnable of its worker
     * and read by the second.
     */
    SimpleResponse checkInResponse;

    LinearLayout layoutCheckIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        this.globalAppClass = (GlobalAppClass) getApplication();

        imgBack         = (ImageView)findViewById(R.id.titleBarMenu);

        // Without a stored last city, city_id stays 0 and that 0 is sent to the API.
        if(globalAppClass.userResponse.userData.lastCityId != null) {
            city_id = globalAppClass.userResponse.userData.lastCityId.id;
        }

        dialogFilterEvents = new DialogFilterEvents(this);

        listView        = (ListView)findViewById(R.id.lvEvents);

        detailsLinearLayout = (RelativeLayout)findViewById(R.id.layoutObjectDetailsWrapper);

        // The panel starts GONE; ShowDetails reveals it and HideDetails returns it to GONE.
        detailsLinearLayout.setVisibility(View.GONE);

        detailsImHere		= (LinearLayout)findViewById(R.id.detailsImHere);

        imgSearch = (ImageView)findViewById(R.id.imgSearch);

        btnShare = (ImageView)findViewById(R.id.btnShare);

        btnEventClickToCheckIn = (Button)findViewById(R.id.btnEventClickToCheckIn);

        layoutCheckIn = (LinearLayout)findViewById(R.id.layoutCheckIn);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogFilterEvents.Show();
            }
        });

        // A missing event_id extra leaves event_id at 0, meaning the activity was opened normally
        // rather than for one event.
        if(getIntent()!=null && getIntent().getExtras()!=null) {

            event_id = getIntent().getExtras().getInt("event_id",0);

        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing back_to_event marks that the user left without picking an event's
                // place; the map button sets it true instead.
                globalAppClass.back_to_event = false;
                finish();

            }
        });





        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                if(position >= 0) {


                    // Any list tap also closes the filter panel.
                    dialogFilterEvents.HideFilter();




                    // Taps toggle: with the panel closed the tapped event opens; with it open, the
                    // tap only closes it, whichever row was tapped.
                    if(!details_visible) {

                        selected_event_position = position;

                        ShowDetails(response.events.get(position));

                    }else{

                        HideDetails();
                    }

                }

            }
        });

        GetEvents();

    }

    /**
     * Get Events
     * Call api and check response
     * Populate listview
     * Call details
     * if event id != 0 call request for details from outside the app
     *
     * */
    public void GetEvents(){

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {

                // Sends the user hash, city_id, app type option, selected music options and the
                // dialog's date range; the result is kept in response for the second runnable.
                response = globalAppClass.api.GetEventsForCityAndMusicType(globalAppClass.userResponse.userData.hash, city_id, globalAppClass.userResponse.userData.app_type.option, dialogFilterEvents.GetMusicFilter(), dialogFilterEvents.from_date, dialogFilterEvents.to_date, globalAppClass.api_token);

            }
        }, new Runnable() {
            @Override
            public void run() {

                // On error the current adapter and list are left as they were.
                if (response.response.error) {

                    Tools.Toast(ActivityEvents.this, getString(R.string.toast_server_communication_error));

                } else {

                    // Each successful call builds a new adapter, so changing the filter replaces
                    // the whole list.
                    eventsAdapter = new EventsAdapter(ActivityEvents.this,R.layout.layout_event_item,response.events);

                    listView.setAdapter(eventsAdapter);

                    // Event details are fetched only after the list call succeeds, and again on
                    // every later GetEvents call, because event_id is never reset.
                    if(event_id!=0){


                        new BackgroundWorker(new Runnable() {
                            @Override
                            public void run() {

                                eventDetailsResponse = globalAppClass.api.GetEventDetails(event_id , globalAppClass.api_token);

                            }
                        }, new Runnable() {
                            @Override
                            public void run() {


                                if(eventDetailsResponse.response.error){

                                    Tools.Toast(ActivityEvents.this , eventDetailsResponse.response.message);

                                }else{


                                    // This event comes from the details call, not from
                                    // response.events, so selected_event_position is not updated.
                                    ShowDetails(eventDetailsResponse.event);



                                }


                            }
                        },ActivityEvents.this);






                    }

                }

            }
        },this);


    }

    /**
     * Show details window
     * Populate and call new listeners
     * */
    private void ShowDetails(final Classes.Event event){

        details_visible = true;

        // The panel stays INVISIBLE while the fade and slide run and becomes VISIBLE only when the
        // slide ends; HideDetails and onBackPressed treat it as closed until then.
        detailsLinearLayout.setVisibility(View.INVISIBLE);

        Tools.FadeIn(detailsLinearLayout,1000);

        AnimateRight(detailsLinearLayout , new Runnable() {
            @Override
            public void run() {
                detailsLinearLayout.setVisibility(View.VISIBLE);
            }
        });

        ( (TextView) findViewById(R.id.tvEventDetailsObjectName) ).setText(event.place.name);

        ( (TextView) findViewById(R.id.evEventDetailsEventName) ).setText(event.name);

        ( (TextView) findViewById(R.id.tvEventDetailsEventDescription) ).setText(Html.fromHtml(event.description.replace("\r\n","<br>")));

        ( (TextView) findViewById(R.id.tvEventDetailsTime) ).setText(event.event_from_time);

        // With entry_fee "500" and an alternative price "4" in "EUR", the shown text is "500", a
        // line break, then "4 EUR".
        String entry_fee = event.entry_fee;

        if(event.alternativeCurrency != null) {
            entry_fee =  entry_fee + "\r\n" + event.alternativeCurrency.price + " " + event.alternativeCurrency.currency;
        }

        ( (TextView) findViewById(R.id.tvEventDetailsEntryFee) ).setText(entry_fee);

        ( (TextView) findViewById(R.id.tvEventDetailsEntryFee) ).setTextColor(this.getResources().getColor( event.user_checked_in ? R.color.red : R.color.text_black));

        // Loads the large image into the details view, falling back to default_event_big if
        // loading fails.
        ImageLoader.with(this)
                .request()
                .url()
                .from(event.image_large)
                .errorDrawable(R.drawable.default_event_big)
                .load(findViewById(R.id.eventDetailsImage));


        // The label offers the opposite of the current state: a checked-in user sees the check-out
        // text.
        btnEventClickToCheckIn.setText(this.getString(event.user_checked_in ? R.string.btn_click_to_checkout : R.string.btn_click_to_checkin ) );

        // Handlers are set again on each ShowDetails call so they act on the event now shown.
        btnEventClickToCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {

                        // The call is chosen from the flag at click time, so after each success
                        // the next tap does the opposite action.
                        if(!event.user_checked_in) {

                            checkInResponse = globalAppClass.api.CheckInToEvent(globalAppClass.userResponse.userData.hash,event.id,globalAppClass.api_token);

                        }else{
                            checkInResponse = globalAppClass.api.CheckOutToEvent(globalAppClass.userResponse.userData.hash,event.id,globalAppClass.api_token);
                        }

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Both branches show the server message; only success flips the flag and
                        // updates the fee colour and button label.
                        if(checkInResponse.error){

                            Tools.Toast(ActivityEvents.this , checkInResponse.message);

                        }else{

                            Tools.Toast(ActivityEvents.this , checkInResponse.message);

                            event.user_checked_in = !event.user_checked_in;

                            ( (TextView) findViewById(R.id.tvEventDetailsEntryFee) ).setTextColor(ActivityEvents.this.getResources().getColor( event.user_checked_in ? R.color.red : R.color.text_black));

                            btnEventClickToCheckIn.setText( !event.user_checked_in ? getString(R.string.btn_click_to_checkin) : getString(R.string.btn_click_to_checkout) );

                        }


                    }
                },ActivityEvents.this);



            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fills the [event-name], [place-name] and [date-time] placeholders, the last as
                // date + " @ " + time, e.g. "Fri @ 22:00".
                Tools.Share(ActivityEvents.this,getString(R.string.share_text_event).replace("[event-name]",event.name).replace("[place-name]",event.place.name).replace("[date-time]", event.event_from_date + " @ " + event.event_from_time));

            }
        });

        detailsImHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With an empty list or no user data the activity just closes, setting no result.
                if(response.events.size() == 0 || globalAppClass.userResponse == null || globalAppClass.userResponse.userData == null) {

                    finish();

                }else{


                    Intent intent = new Intent();

                    intent.putExtra("object_lat", event.place.lat);
                    intent.putExtra("object_lng", event.place.lng);
                    intent.putExtra("object_id", event.place.id);


                    // The place is also stored in globalAppClass and back_to_event is set, besides
                    // being put in the result extras.
                    globalAppClass.event_place = event.place;
                    globalAppClass.back_to_event = true;


                    // The result code is taken from the event_response_to_map integer resource,
                    // not RESULT_OK.
                    setResult(getResources().getInteger(R.integer.event_response_to_map), intent);

                    finish();

                }


            }
        });

        ((TextView)findViewById(R.id.tvEventDetailsEventDescription)).setText(Html.fromHtml(event.description.replace("\r\n","<br>")));

        // Turns web addresses and phone numbers in the description into URL spans, which the click
        // handler below reads.
        Linkify.addLinks( ((TextView)findViewById(R.id.tvEventDetailsEventDescription)), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        ( (TextView) findViewById(R.id.tvEventDetailsEventDescription) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TextView tv = ((TextView)findViewById(R.id.tvEventDetailsEventDescription));
                URLSpan[] spans = tv.getUrls();

                // Only the first link in the text is opened; with none, the tap does nothing.
                if(spans.length != 0) {
                    String url = spans[0].getURL();


                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // EXTRA_APPLICATION_ID set to this package asks the browser to reuse one
                    // window for links from this app.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

                    // A failure to start the viewer, for instance when no app handles the URI, is
                    // caught and ignored.
                    try {

                        startActivity(intent);

                    } catch (Exception e) {

                    }

                }


            }
        });


    }










    /**
     * Plays the left_right animation on the view and runs endRunner, if not null, when it ends;
     * HideDetails uses it to set GONE afterwards.
     */
    public void AnimateLeft(View object, final Runnable endRunner) {
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.left_right);

        object.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation){
                if(endRunner != null) endRunner.run();
            }
        });
    }


    @Override
    public void onBackPressed() {

        // Only a fully shown panel counts here; while it is still sliding in, back closes the
        // activity.
        if(detailsLinearLayout.getVisibility()==View.VISIBLE) {

            // When opened for one outside event, back closes the activity instead of returning to
            // the list.
            if(event_id == 0) {
                HideDetails();
            } else{
                finish();
            }

        }else{

            finish();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to this screen clears any earlier choice of an event's place.
        globalAppClass.back_to_event = false;
    }


    private void HideDetails(){


        // Only a fully shown panel is hidden; one still sliding in is left as it is.
        if(detailsLinearLayout.getVisibility()==View.VISIBLE) {

            details_visible = false;

            Tools.FadeOut(detailsLinearLayout,500);

            AnimateLeft(detailsLinearLayout, new Runnable() {
                @Override
                public void run() {
                    detailsLinearLayout.setVisibility(View.GONE);
                }
            });
        }

    }



    /**
     * Plays the right_left animation on the view and runs endRunner, if not null, at its end;
     * ShowDetails uses it to make the panel VISIBLE.
     */
    public void AnimateRight(View object, final Runnable endRunner) {
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.right_left);

        object.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation){
                if(endRunner != null) endRunner.run();
            }
        });
    }
}
