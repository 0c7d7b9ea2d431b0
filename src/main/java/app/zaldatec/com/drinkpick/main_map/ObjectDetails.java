/*
 * Runs the place-details panel on the map screen. The constructor finds the panel's views in
 * ActivityMap, hides the panel, and wires click handlers. Show fetches full place details on a new
 * thread and passes them to _Show on the UI thread. _Show fills the text, image, distance and
 * price-list row, shows the panel, and then loads the place's events. Most handlers read
 * selected_place, which only _Show sets, so they rely on _Show having run first. Each response
 * field is written by the runnable that makes an API call and read by the runnable that follows
 * it.
 */
package app.zaldatec.com.drinkpick.main_map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.ActivityEvents;
import app.zaldatec.com.drinkpick.ActivityMap;
import app.zaldatec.com.drinkpick.ActivityPeople;
import app.zaldatec.com.drinkpick.ActivityPriceList;
import app.zaldatec.com.drinkpick.ActivityReserveTable;
import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.GoogleMapDistanceAPI;
import app.zaldatec.com.drinkpick.custom.MenuItem;
import app.zaldatec.com.drinkpick.custom.NonScrollListView;
import app.zaldatec.com.drinkpick.list_adapters.EventsAdapter;

import com.budiyev.android.imageloader.ImageLoader;

public class ObjectDetails
{
    /**
     * Result of the check-in chain: the first runnable writes it and the second reads it to choose
     * between an error toast and updating the user's current place.
     */
    SimpleResponse imhereResponse;
    GoogleMapDistanceAPI googleMapDistanceAPI = new GoogleMapDistanceAPI();

    ActivityMap main;
    /**
     * Result of the favorite toggle call; the completion runnable reads its error flag and
     * message.
     */
    SimpleResponse placeFavorite;
    /**
     * Starts as an empty response and is replaced by each Show call before _Show reads its place.
     */
    Classes.PlaceDetailsResponse placeDetailsResponse = new Classes.PlaceDetailsResponse();
    /**
     * The place the panel currently shows. It is assigned only in _Show and read by most click
     * handlers, so those handlers need _Show to have run at least once.
     */
    Classes.Place selected_place;


    ImageView imgPlace;
    RelativeLayout layoutObjectDetailsWrapper;
    TextView tvObjectDistance;
    LinearLayout detailsImHere;
    NonScrollListView lvObjectEvents;
    TextView tvPersonCount;
    TextView tvWorkTime;
    ImageView imgShare;
    ImageView imgFavorite;
    LinearLayout layoutPriceList;
    Button mapDetailsTables;

    EventsAdapter eventsAdapter;
    /**
     * The events list click indexes into this response's events, which is the same list the
     * adapter is built from, so list positions line up with it.
     */
    Classes.GetEventsForCityResponse eventsResponse;

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE return false.
     */
    public boolean IsVisible() {return layoutObjectDetailsWrapper.getVisibility() == View.VISIBLE;}

    public ObjectDetails(final ActivityMap context)
    {
        main = context;
        imgPlace = (ImageView) context.findViewById(R.id.imgPlace);
        layoutObjectDetailsWrapper = (RelativeLayout) context.findViewById(R.id.layoutObjectDetailsWrapper);
        // The panel stays hidden until _Show fills it and makes it visible.
        layoutObjectDetailsWrapper.setVisibility(View.GONE);
        tvObjectDistance = (TextView) main.findViewById(R.id.tvObjectDistance);
        detailsImHere = (LinearLayout) main.findViewById(R.id.detailsImHere);
        lvObjectEvents = (NonScrollListView) main.findViewById(R.id.objectEvents);
        tvPersonCount = (TextView) main.findViewById(R.id.tvPersonCount);
        tvWorkTime = (TextView) main.findViewById(R.id.tvObjectWorkTimeEnd);
        imgShare = (ImageView) main.findViewById(R.id.imgShare);
        imgFavorite = (ImageView) main.findViewById(R.id.imgFavorite);
        layoutPriceList = (LinearLayout) main.findViewById(R.id.priceListWrapper);
        mapDetailsTables = (Button) main.findViewById(R.id.mapDetailsTables);

        // Menu entry at index 11 is shown only when the stored placeIsOwner flag is set. The
        // check-in success path changes the same index.
        MenuItem owner_menu_item = main.menuAdapter.getItem(11);
        owner_menu_item.visible = main.globalApplicationClass.placeIsOwner;

        mapDetailsTables.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                main.startActivity(new Intent(main, ActivityReserveTable.class).
                        putExtra("place_id", selected_place.id));
            }
        });
        lvObjectEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against negative positions before reading
                // eventsResponse.events.get(position).
                if (position >= 0)
                {
                    main.startActivityForResult(new Intent(main, ActivityEvents.class)
                            .putExtra("event_id", eventsResponse.events.get(position).id), main.getResources().getInteger(R.integer.map_to_event_request));
                }
            }
        });
        imgFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new BackgroundWorker(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The third argument is always true. The local favorite state is flipped
                        // only after the call returns without an error.
                        placeFavorite = main.globalApplicationClass.api.TogglePlaceFavorite(main.globalApplicationClass.userResponse.userData.hash, selected_place.id, true, main.globalApplicationClass.api_token);
                    }
                }, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (placeFavorite.error)
                        {
                            Tools.ToastError(main, placeFavorite.message);
                        } else
                        {
                            // The new state comes from flipping the local flag, not from the
                            // response, so the icon tracks what the app last believed.
                            selected_place.is_favorite = !selected_place.is_favorite;
                            imgFavorite.setImageResource(selected_place.is_favorite ? R.drawable.favorite_icon : R.drawable.favorite_icon_not);
                        }
                    }
                }, main);
            }
        });
        detailsImHere.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Check-in needs a last known GPS fix. Without one, the user gets an error toast
                // and no request is sent.
                if (main.globalApplicationClass.gpsListener.getLastKnownLocation() == null)
                {
                    Tools.ToastError(main, main.getString(R.string.toast_cannot_determine_precise_location));
                    main.globalApplicationClass.gpsListener.getLastKnownLocation();
                } else
                {
                    new BackgroundWorker(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Two-step check-in: the server first checks the user is near the
                            // place, and only if that succeeds is the user set in the place. The
                            // second call overwrites imhereResponse, so the completion sees either
                            // the first step's error or the second step's result.
                            imhereResponse = main.globalApplicationClass.api.CheckUserNearPlace(main.globalApplicationClass.userResponse.userData.hash
                                    , main.globalApplicationClass.gpsListener.getLastKnownLocation().getLatitude()
                                    , main.globalApplicationClass.gpsListener.getLastKnownLocation().getLongitude()
                                    , selected_place.id, main.globalApplicationClass.api_token);
                            if (!imhereResponse.error)
                            {
                                imhereResponse = main.globalApplicationClass.api.SetUserInPlace(main.globalApplicationClass.userResponse.userData.hash, selected_place.id, main.globalApplicationClass.api_token);
                            }
                        }
                    }, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (imhereResponse.error)
                            {
                                Tools.ToastError(main, imhereResponse.message);
                            }
                            else
                            {
                                // On success the user's current place, the owner flag and the
                                // owner menu entry all follow the new place.
                                main.globalApplicationClass.userResponse.userData.current_place = selected_place;
                                main.globalApplicationClass.placeIsOwner = imhereResponse.is_owner;

                                MenuItem owner_menu_item = main.menuAdapter.getItem(11);
                                owner_menu_item.visible = imhereResponse.is_owner;

                                // The menu adapter must be notified, or the changed visibility of
                                // entry 11 would not appear in the menu list.
                                main.menuAdapter.notifyDataSetChanged();
                                main.lvMenuItems.invalidate();

                                Tools.Toast(main, main.getString(R.string.toast_object_check_ok));
                            }
                        }
                    }, main);
                }
            }
        });
        tvPersonCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ActivityPeople is not given the place as an intent extra. It gets it through
                // userData.current_place, which is set here even though no check-in was made. The
                // request code is the same one used for opening events.
                main.globalApplicationClass.userResponse.userData.current_place = selected_place;

                main.startActivityForResult(new Intent(main, ActivityPeople.class), main.getResources().getInteger(R.integer.map_to_event_request));
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The share text's [place_name] token is replaced with the selected place's name.
                Tools.Share(main, main.getString(R.string.share_text).replace("[place_name]", selected_place.name));
            }
        });
        layoutPriceList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The price list screen gets both the place id and its display name as extras.
                main.startActivity(new Intent(main, ActivityPriceList.class).putExtra("place_id", selected_place.id).putExtra("place_name", selected_place.name));
            }
        });
    }

    /**
     * Fetches full details for the place on a new thread, then switches to the UI thread with
     * runOnUiThread. On a server error only a toast is shown and the panel keeps its earlier
     * contents. current_location is passed through unchanged for the distance text.
     */
    public void Show(final Classes.Place place, final Location current_location)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                placeDetailsResponse = main.globalApplicationClass.api.GetPlaceDetails(place.id, main.globalApplicationClass.userResponse.userData.hash, main.globalApplicationClass.userResponse.userData.app_type.option, main.globalApplicationClass.api_token);

                main.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (placeDetailsResponse.response.error)
                        {
                            Tools.Toast(main, main.getString(R.string.toast_server_communication_error));
                        } else
                        {
                            _Show(placeDetailsResponse.place, current_location);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fills and shows the panel from a place that is already loaded. It can be called directly,
     * without the network fetch in Show.
     */
    public void _Show(final Classes.Place place, Location current_location)
    {
        selected_place = place;
        // The events list stays hidden until the events request below finishes and returns at
        // least one event.
        lvObjectEvents.setVisibility(View.GONE);
        imgFavorite.setImageResource(selected_place.is_favorite ? R.drawable.favorite_icon : R.drawable.favorite_icon_not);
        tvPersonCount.setVisibility(View.VISIBLE);
        ((TextView) main.findViewById(R.id.tvObjectType)).setText(place.place_category.value);
        ((TextView) main.findViewById(R.id.tvObjectStreet)).setText(place.address + " " + place.house_no);
        tvWorkTime.setText(place.work_time);
        ((TextView) main.findViewById(R.id.tvObjectName)).setText(place.name);
        // A description that is the literal text "null" is replaced with an empty string before
        // HTML parsing, so that word is never displayed.
        if (place.description.equals("null")) place.description = "";
        ((TextView) main.findViewById(R.id.tvObjectDescription)).setText(Html.fromHtml(place.description));
        // Links are added after the HTML text is set, so web addresses and phone numbers in the
        // description become clickable spans.
        Linkify.addLinks(((TextView) main.findViewById(R.id.tvObjectDescription)), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        ((TextView) main.findViewById(R.id.tvObjectDescription)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click on the description opens only the first link span, if there is one. The
                // extra gives the browser this app's package name.
                URLSpan[] urls = ((TextView) main.findViewById(R.id.tvObjectDescription)).getUrls();
                if (urls.length != 0)
                {
                    Uri uri = Uri.parse(urls[0].getURL());
                    Context context = main;
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.putExtra("com.android.browser.application_id", context.getPackageName());
                    // If no activity can handle the link, the exception is swallowed and nothing
                    // happens.
                    try
                    {
                        context.startActivity(intent);
                    } catch (Exception e)
                    {
                        // no activity can open the link
                    }
                }
            }
        });
        // A missing entry fee defaults to "0.0" on the place object. This method does not display
        // it.
        if (place.entry_fee == null) place.entry_fee = "0.0";

        ((TextView) main.findViewById(R.id.tvObjectType)).setText(place.place_category.value);
        tvPersonCount.setText(String.valueOf(place.count));

        // A missing or empty image name clears the view, so the previous place's picture does not
        // stay on screen.
        if (place.image != null && !place.image.equals(""))
        {
            ImageLoader.with(main).request()
                    .url().from(Classes.image_path_places + "/" + place.image).load(imgPlace);
        } else
        {
            imgPlace.setImageBitmap(null);
        }

        // Location.distanceTo gives the straight-line distance in meters from the user to the
        // place. Without a current location the distance text is left empty.
        if(current_location != null)
        {
            tvObjectDistance.setText("");

            final Location location_place = new Location("gps");
            final Location location_you = new Location("gps");

            location_place.setLatitude(selected_place.lat);
            location_place.setLongitude(selected_place.lng);

            location_you.setLatitude(current_location.getLatitude());
            location_you.setLongitude(current_location.getLongitude());

            // For example, 850.5 m shows as "850.50 m" and 2500 m as "2.50 km". String.format uses
            // the default locale, so the decimal separator may be a comma.
            double value = location_you.distanceTo(location_place);
            tvObjectDistance.setText(convertDistanceToString(value));
        }
        else
        {
            tvObjectDistance.setText("");
        }

        layoutObjectDetailsWrapper.setVisibility(View.VISIBLE);
        // Events are requested after the panel is already visible, so the panel appears first and
        // the list fills in once the call returns.
        new BackgroundWorker(new Runnable()
        {
            @Override
            public void run()
            {
                eventsResponse = main.globalApplicationClass.api.GetEventsForObject(main.globalApplicationClass.userResponse.userData.hash, selected_place.id, main.globalApplicationClass.userResponse.userData.app_type.option, main.globalApplicationClass.api_token);
            }
        }, new Runnable()
        {
            @Override
            public void run()
            {
                if (eventsResponse.response.error)
                {
                    Tools.Toast(main, main.getString(R.string.toast_server_communication_error));
                } else
                {
                    // An empty events list keeps the list hidden instead of showing an empty
                    // adapter.
                    if (eventsResponse.events.size() != 0)
                    {
                        eventsAdapter = new EventsAdapter(main, R.layout.layout_event_item, eventsResponse.events);
                        lvObjectEvents.setAdapter(eventsAdapter);
                        lvObjectEvents.setVisibility(View.VISIBLE);
                    } else
                    {
                        lvObjectEvents.setVisibility(View.GONE);
                    }
                }
            }
        }, main);
        // The price list row is shown only when the place has a price list.
        main.findViewById(R.id.priceListWrapper).setVisibility(selected_place.has_price_list ? View.VISIBLE : View.GONE);
        layoutPriceList.setVisibility(selected_place.has_price_list ? View.VISIBLE : View.GONE);
        if (selected_place.has_price_list)
            layoutPriceList.setVisibility(View.VISIBLE);
    }

    private String convertDistanceToString(double value)
    {
        // A distance of exactly zero gives an empty string, the same text shown when there is no
        // location.
        if (value == 0)
            return "";
        // Below 1000 the value stays in meters. From 1000 up it is divided by 1000 and shown in
        // kilometers, both with two decimals.
        if (value < 1000)
        {
            return String.format("%.2f", value) + " m";
        }
        else
        {
            String stringValue = String.format("%.2f", (value / 1000));
            return stringValue + " km";
        }
    }

    /**
     * Only hides the panel. selected_place and the loaded responses are kept until the next _Show.
     */
    public void Hide()
    {
        layoutObjectDetailsWrapper.setVisibility(View.GONE);
    }
}
