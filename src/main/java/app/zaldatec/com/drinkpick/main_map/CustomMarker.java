/*
 * Wraps one Google Maps marker for a place. The constructor picks a pin bitmap from the place's
 * type, whether it is open and a color flag, adds the marker to the given map, and fades it in
 * over 500 ms. CountMarker inflates a layout, writes a minute count into it, and turns it into a
 * bitmap descriptor through createDrawableFromView, which measures and draws the view offscreen at
 * screen size. Remove fades the marker out and then removes it from the map. The ani field holds
 * whichever animator was started last, and both alpha listeners read the marker field on every
 * frame.
 */
package app.zaldatec.com.drinkpick.main_map;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Bundles the map Marker with the id, type and Place it was built for, and exposes all of them as
 * public fields next to the animator and the options used to create it.
 */
public class CustomMarker {
    /**
     * Assigned once in the constructor from googleMap.addMarker. The fade-in listener, the
     * fade-out listener and Remove all act on this reference.
     */
    public Marker marker;
    /**
     * Kept after construction with the icon, position and visibility applied. Changing it later
     * does not affect the marker already added to the map.
     */
    public MarkerOptions markerOptions;
    /**
     * Holds the constructor's fade-in animator until Remove replaces it with the fade-out
     * animator.
     */
    public ValueAnimator ani;
    /**
     * Copied straight from the constructor arguments. The type argument also selects the pin icon
     * below.
     */
    public int object_id, object_type;
    public Classes.Place place;
    /**
     * The context is stored for CountMarker and createDrawableFromView, which later cast it to
     * Activity. displayMetrics is refilled on every render.
     */
    Context context; DisplayMetrics displayMetrics;
    /**
     * viewMarker, canvas and bitmap are overwritten on each CountMarker call. They only keep the
     * most recent rendered view and its bitmap.
     */
    private View viewMarker;
    private Canvas canvas;
    private Bitmap bitmap;

    /**
     * Icon rule: if isOpen is false, the grey variant for the type is used. If isOpen is true and
     * color is 0, the plain pin is used; any other color gives the green pin. Types outside 1 to
     * 17 fall through to pin_undefined, or to pin_undefined_gray when the place is closed.
     * Example: type 3, open, color 0 gives pin_restauraunt, while the same place closed gives
     * pin_restaurant_gray. Each case decodes its drawable resource with BitmapFactory at
     * construction time, so every marker gets its own decoded bitmap.
     */
    public CustomMarker(Context context, GoogleMap googleMap, int id, int type, LatLng latLng, Classes.Place place, int map_mode, boolean isOpen, int color) {
        //initializing variables
            this.context = context;
            this.object_id = id;
            this.object_type = type;
            this.place = place;
        // A fresh MarkerOptions is created per marker, so the options of two CustomMarker objects
        // never share an icon or position.
        markerOptions = new MarkerOptions();
        //create marker of place
        if (map_mode == 1) {
            if (isOpen){    //is place is open?
                // A color of 0 selects the plain pin set. Any nonzero value, positive or negative,
                // selects the _green set in the else branch.
                if  (color == 0){
                    switch (type) {
                        // Types 5 and 9 both map to the pub pin, and types 4 and 14 both map to
                        // the art place pin. The same pairing holds in every switch.
                        case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar))); break;
                        case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club))); break;
                        case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restauraunt))); break;
                        case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place))); break;
                        case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub))); break;
                        case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar))); break;
                        case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar))); break;
                        case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar))); break;
                        case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub))); break;
                        case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall))); break;
                        case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip))); break;
                        case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria))); break;
                        case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet))); break;
                        case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place))); break;
                        case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air))); break;
                        case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup))); break;
                        case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz))); break;
                        // Reached for type 0, negative types and anything above 17. Unknown types
                        // still get a pin instead of the default map marker.
                        default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined))); break;
                    }
                } else {
                    // Open places with a nonzero color land here. Example: type 2, open, color 1
                    // gives pin_night_club_green.
                    switch (type) {
                        case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar_green))); break;
                        case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club_green))); break;
                        case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restauraunt_green))); break;
                        case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_green))); break;
                        case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_green))); break;
                        case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar_green))); break;
                        case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar_green))); break;
                        case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar_green))); break;
                        case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_green))); break;
                        case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall_green))); break;
                        case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip_green))); break;
                        case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria_green))); break;
                        case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet))); break;
                        case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_green))); break;
                        case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air_green))); break;
                        case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup_green))); break;
                        case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz_green))); break;
                        default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined))); break;
                    }
                }
            } else {
                // Closed places ignore color entirely. Every type gets its grey or gray variant,
                // and unknown types get pin_undefined_gray.
                switch (type) {
                    case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar_grey))); break;
                    case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club_grey))); break;
                    case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restaurant_gray))); break;
                    case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_gray))); break;
                    case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_grey))); break;
                    case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar_grey))); break;
                    case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar_grey))); break;
                    case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar_grey))); break;
                    case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_grey))); break;
                    case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall_gray))); break;
                    case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip_gray))); break;
                    case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria_gray))); break;
                    case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet_gray))); break;
                    case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_gray))); break;
                    case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air_gray))); break;
                    case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup_gray))); break;
                    case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz_gray))); break;
                    default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined_gray))); break;
                }
            }
        } else {
            // Same decision tree as the map_mode 1 branch: open and color 0 gives plain pins, open
            // and nonzero color gives green pins, and closed gives grey pins.
            if (isOpen){    //is place is open?
                if  (color == 0){
                    switch (type) {
                        case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar))); break;
                        case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club))); break;
                        case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restauraunt))); break;
                        case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place))); break;
                        case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub))); break;
                        case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar))); break;
                        case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar))); break;
                        case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar))); break;
                        case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub))); break;
                        case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall))); break;
                        case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip))); break;
                        case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria))); break;
                        case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet))); break;
                        case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place))); break;
                        case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air))); break;
                        case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup))); break;
                        case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz))); break;
                        default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined))); break;
                    }
                } else {
                    switch (type) {
                        case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar_green))); break;
                        case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club_green))); break;
                        case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restauraunt_green))); break;
                        case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_green))); break;
                        case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_green))); break;
                        case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar_green))); break;
                        case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar_green))); break;
                        case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar_green))); break;
                        case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_green))); break;
                        case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall_green))); break;
                        case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip_green))); break;
                        case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria_green))); break;
                        case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet))); break;
                        case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_green))); break;
                        case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air_green))); break;
                        case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup_green))); break;
                        case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz_green))); break;
                        default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined))); break;
                    }
                }
            } else { //if place is closed
                // Example: type 17 closed gives pin_quiz_gray. A type of 42 closed gives
                // pin_undefined_gray through the default case.
                switch (type) {
                    case 1 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_caffe_bar_grey))); break;
                    case 2 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_night_club_grey))); break;
                    case 3 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_restaurant_gray))); break;
                    case 4 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_gray))); break;
                    case 5 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_grey))); break;
                    case 6 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_coctail_bar_grey))); break;
                    case 7 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_wine_bar_grey))); break;
                    case 8 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_lounge_bar_grey))); break;
                    case 9 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pub_grey))); break;
                    case 10 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_concert_hall_gray))); break;
                    case 11 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_strip_gray))); break;
                    case 12 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_pizzeria_gray))); break;
                    case 13 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_sweet_gray))); break;
                    case 14 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_art_place_gray))); break;
                    case 15 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_open_air_gray))); break;
                    case 16 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_standup_gray))); break;
                    case 17 : markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_quiz_gray))); break;
                    default: markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_undefined_gray))); break;
                }
            }
        }
            // Position and visibility are set after the icon so the options are complete before
            // addMarker reads them.
            markerOptions.position(latLng);
            markerOptions.visible(true);
        // addMarker has to run before the animator starts, because the update listener below
        // dereferences marker on every frame.
        marker = googleMap.addMarker(markerOptions);
        //make marker visible with animation
        ani =  ValueAnimator.ofFloat(0, 1);
        ani.setDuration(500);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat animators yield Float values, so the cast holds. Each frame writes the
                // current value straight into the marker's alpha.
                marker.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        // ValueAnimator.start must be called on a thread with a Looper. Constructing this object
        // off such a thread makes start throw.
        ani.start();
    }

    /**
     * Inflates layout_id, writes minutes into its tvMarkerStartMinute TextView, and renders the
     * view into a BitmapDescriptor. The layout must contain a view with that id, or findViewById
     * returns null and setText throws. The descriptor is only returned; marker's icon is left
     * unchanged.
     */
    public BitmapDescriptor CountMarker(int minutes, int layout_id)
    {
        //initialize by setting custom marker view
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the inflated view has no layout params. createDrawableFromView
        // supplies WRAP_CONTENT params before measuring.
        viewMarker = layoutInflater.inflate(layout_id, null);
        //adjust marker by new actual count information
        if (minutes <= 0) {
            // String.valueOf keeps the sign, so minutes of 0 shows "0" and -5 shows "-5".
            TextView tvCount =  viewMarker.findViewById(R.id.tvMarkerStartMinute); tvCount.setText(String.valueOf(minutes)); }
        else {
            // Example: minutes of 15 shows "15" in the TextView before rendering.
            TextView tvCount =  viewMarker.findViewById(R.id.tvMarkerStartMinute); tvCount.setText(String.valueOf(minutes)); }
        // The stored context is passed on and must be an Activity, because createDrawableFromView
        // casts it.
        return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, viewMarker)); }

    /**
     * Measures the view against the screen size, lays it out at full screen bounds, and draws it
     * onto a new ARGB_8888 bitmap sized to the measured width and height. Passing a Context that
     * is not an Activity raises ClassCastException at the cast on the next line.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        // A new DisplayMetrics is filled on each call, so the sizes follow the current display,
        // for example after a rotation.
        this.displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Without params, the freshly inflated view would have none. WRAP_CONTENT makes it size to
        // its content.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // measure takes MeasureSpec ints. A raw pixel count such as 1080 has zero in the two mode
        // bits, which encodes UNSPECIFIED with size 1080, so the view measures to its natural
        // content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Layout uses the full screen rectangle. The bitmap below is sized from the measured size,
        // so anything drawn beyond it falls outside the bitmap.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 uses 4 bytes per pixel, so a 120 by 160 view needs 76,800 bytes. createBitmap
        // throws IllegalArgumentException if the measured width or height is 0.
        this.bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The canvas is backed by the bitmap, so drawing onto it writes pixels into the bitmap
        // that is returned.
        this.canvas = new Canvas(bitmap);
        // draw renders the view and its children into the canvas, filling the bitmap that the
        // caller wraps in a BitmapDescriptor.
        view.draw(canvas);
        return bitmap; }

    /**
     * Starts a 500 ms animator from 1 to 0 that sets the marker's alpha and calls marker.remove()
     * on its last frame. It overwrites the ani field, so any fade-in animator still running is no
     * longer reachable through this object.
     */
    public void Remove(){
        // Replacing ani means a later Remove call starts yet another fade. Each fade's listener
        // calls marker.remove on its own final frame.
        ani =  ValueAnimator.ofFloat(1, 0);
        ani.setDuration(500);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha runs from 1 down to 0, so the marker reaches full transparency just before
                // it is removed.
                marker.setAlpha((Float) animation.getAnimatedValue());
                // The animated fraction is exactly 1 only on the last frame of a completed run, so
                // remove is called once per finished animation. If the animator is cancelled
                // first, the marker stays on the map at its partial alpha.
                if (animation.getAnimatedFraction() == 1) marker.remove(); //remove marker
            }
        });
        // As with the fade-in, start needs a Looper thread, and the listener needs marker to be
        // non-null.
        ani.start();
    }
}
