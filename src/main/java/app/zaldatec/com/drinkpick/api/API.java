/*
 * Wraps the app's server calls as blocking Java methods, so they must run off the Android main
 * thread. Each request method builds a form-encoded parameter string and sends it through the
 * private POST helper to a path under the base address. It then parses the reply into a JSONObject
 * and passes that to a response class's ParseJSON. Any exception along that path is reported with
 * Sentry.capture and replaced by a freshly constructed, unparsed response object, so callers get
 * an object back instead of an exception. POST itself turns network failures and non-200 replies
 * into a fixed error JSON, which then goes through ParseJSON like a normal reply. The oapi/ calls
 * send client_id, and all of them except SocialLogin pass a null token; the api/ calls pass the
 * caller's token.
 */
package app.zaldatec.com.drinkpick.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.api.Classes.*;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class API {
    /**
     * Base for user photo paths. server() runs once, during class initialization, so the
     * drinkpick.server property takes effect here only if it is set before API is first touched.
     * Setting the property later changes the URL field of new instances but not these two statics.
     */
    public static String UserIMGUrl = server("https://app.nightspot.example/") + "Documents/Photo/";
    /**
     * Same base address plus the taxi-service documents folder, fixed at class load in the same
     * way as UserIMGUrl.
     */
    public static String TaxiIMGUrl = server("https://app.nightspot.example/") + "Documents/TaxiService/";

    /**
     * The one server setting: the system property drinkpick.server, when set, replaces the given
     * address.
     */
    public static String server(String address) {
        // With the property unset, the argument comes back unchanged. The result is used as a
        // plain prefix for paths such as api/get_cities_list, so an override needs the trailing
        // slash that the endpoint paths expect.
        return System.getProperty("drinkpick.server", address);
    }

    /**
     * Sent as client_id on the oapi/ calls: codebook, user creation, password reset and social
     * login. It is a compile-time constant, so changing it means rebuilding.
     */
    private static final String client_id = "YOUR_CLIENT_ID";

    /**
     * Per-instance base that every request path is appended to. It is resolved when the instance
     * is built, so instances created before and after a change to drinkpick.server can point at
     * different servers.
     */
    private String URL = server("https://app.nightspot.example/");
    /**
     * Milliseconds, applied to both the connect and the read timeout in POST and GET. A stalled
     * call can block its thread for up to about 50 s while connecting and again for each blocked
     * read.
     */
    int connectionTimeout = 50000;


    /**
     * When true, POST and GET log the URL, the raw parameter string and the raw reply under TAG.
     * POST logs non-200 status codes whether or not this is set.
     */
    private boolean DEBUG = false;
    private String TAG = "DIP-API";
    GlobalAppClass globalAppClass;
    /**
     * Only stores the application object; no network work happens here, but the URL field is
     * resolved at this point.
     */
    public API(GlobalAppClass globalAppClass) {
        this.globalAppClass = globalAppClass;
    }


    /**
     * Fetches the codebook from the oapi/ path with client_id alone and a null token, so no
     * Authorization header is sent and it can run before login. On any exception, the returned
     * KeyValuesResponse is built with the same context but left unparsed.
     */
    public KeyValuesResponse GetKeyValues(Context context) {
        String response = "";
        KeyValuesResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            response = POST(URL+"oapi/get_codebook", "client_id=" + client_id,null);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new KeyValuesResponse(context);
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new KeyValuesResponse(context);
        }
        return getProfileDataResponse;
    }


    /**
     * Writes every extra of the intent at error level under the DIP tag, between start and end
     * markers. The markers are written even when the intent has no extras. A null value prints as
     * NULL, and each value is read from the bundle twice: once for the null check and once for
     * printing.
     */
    public static void debugIntent(Intent intent){
        Bundle bundle = intent.getExtras();
        Log.e("DIP" , " ----------- INTENT DEBUG START ----------");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.e("DIP", key + " : " + ((bundle.get(key) != null) ? bundle.get(key) : "NULL"));
            }
        }
        Log.e("DIP" , " ----------- INTENT DEBUG END ----------");
    }

    /**
     * Searches users by name on behalf of hash, with both values UTF-8 form-encoded. POST adds the
     * device language only when the text lang appears nowhere in the body, so a query such as
     * slang (name=slang) suppresses that extra parameter.
     */
    public GetDrinkingBuddies SearchDrinkingBuddies(String hash,String query,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&name=" + URLEncoder.encode(query,"utf-8");
            response = POST(URL+"api/search_users", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            // The inner try means a failure inside Sentry.capture still produces an empty
            // GetDrinkingBuddies. The same nested shape recurs in the other buddy calls,
            // GetCities, DeleteAccount and SearchPlaces.
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }

    /**
     * The local is named responseString because the parameter response holds the user's answer
     * text, which is encoded. request_id goes as a plain decimal; for example, 42 becomes
     * request_id=42.
     */
    public SimpleResponse SendDrinkingBuddyResponse(String hash,String response, int requestId,String token) {
        String responseString = "";
        SimpleResponse sendDrinkingBuddyResponse;
        JSONObject jsonObject;
        try {
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&request_id=" + String.valueOf(requestId) +
                    "&response=" + URLEncoder.encode(response,"utf-8");
            responseString = POST(URL+"api/send_drinking_buddy_response", params,token);
            jsonObject = new JSONObject(responseString);
            sendDrinkingBuddyResponse = new SimpleResponse();
            sendDrinkingBuddyResponse.ParseJSON(jsonObject);
        } catch (Exception e) {
            try{
                Sentry.capture(e);
                sendDrinkingBuddyResponse = new SimpleResponse();
            }catch (Exception ex){
                Sentry.capture(ex);
                sendDrinkingBuddyResponse = new SimpleResponse();
            }
        }
        return sendDrinkingBuddyResponse;
    }

    /**
     * Sends a buddy request from hash to hash_friend. The reply is parsed as a buddy list through
     * GetDrinkingBuddies, not as a plain status.
     */
    public GetDrinkingBuddies SendDrinkingBuddyRequest(String hash , String hash_friend,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&friend_hash=" + URLEncoder.encode(hash_friend,"utf-8");
            response = POST(URL+"api/send_drinking_buddy_request", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }



    /**
     * Same hash and event_id body as CheckInToEvent; only the path differs, so parameter-name
     * changes must be made in both places.
     */
    public SimpleResponse CheckOutToEvent(String hash, int event_id,String token) {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&event_id=" + String.valueOf(event_id);
            response = POST(URL+"api/event_check_out", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Checks the user in to the event; the event id goes unencoded as a decimal, e.g. event_id=17.
     */
    public SimpleResponse CheckInToEvent(String hash, int event_id,String token) {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&event_id=" + String.valueOf(event_id);
            response = POST(URL+"api/event_check_in", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * The sent and received pending lists use the same body (hash only) and the same parser; the
     * path alone decides which direction is returned.
     */
    public GetDrinkingBuddies GetSentPendingRequests(String hash,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_sent_pending_requests", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }

    /**
     * Counterpart of GetSentPendingRequests for requests addressed to this user.
     */
    public GetDrinkingBuddies GetReceivedPendingRequests(String hash,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_received_pending_requests", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }


    /**
     * Drops friend_hash from the user's buddies and parses the reply as a buddy list, like the
     * other buddy calls.
     */
    public GetDrinkingBuddies RemoveDrinkingBuddy(String hash,String friend_hash,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&friend_hash=" + URLEncoder.encode(friend_hash,"utf-8");
            response = POST(URL+"api/remove_drinking_buddy", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }

    /**
     * The method shares its name with its return type, which Java allows because methods and types
     * are in separate namespaces. Inside the method, new GetDrinkingBuddies() still constructs the
     * class.
     */
    public GetDrinkingBuddies GetDrinkingBuddies(String hash,String token) {
        String response = "";
        GetDrinkingBuddies getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_drinking_buddies", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetDrinkingBuddies();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetDrinkingBuddies();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetDrinkingBuddies();
            }
        }
        return getProfileDataResponse;
    }


    /**
     * Loads the city list for the user; the body is only the encoded hash, and POST appends lang.
     */
    public GetCitiesResponse GetCities(String hash,String token) {
        String response = "";
        GetCitiesResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_cities_list", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new GetCitiesResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new GetCitiesResponse();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new GetCitiesResponse();
            }
        }
        return getProfileDataResponse;
    }


    /**
     * Requests taxi services by numeric country id only. No user hash goes in the body, but a
     * non-null token still sets the Bearer header.
     */
    public TaxiServiceResponse GetTaxiList(int country_id,String token) {
        String response = "";
        TaxiServiceResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "country=" + String.valueOf(country_id);
            response = POST(URL+"api/get_taxi_list", params, token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new TaxiServiceResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new TaxiServiceResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Stores the push player id for the user under api/set_player_id. Both strings are encoded, so
     * ids containing reserved characters arrive unchanged.
     */
    public SimpleResponse UpdatePushHash(String hash,String player_id,String token) {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8")+"&player_id=" + URLEncoder.encode(player_id,"utf-8");
            response = POST(URL+"api/set_player_id", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Sends only the encoded hash; the outcome is read from the SimpleResponse status.
     */
    public SimpleResponse DeleteAccount(String hash,String token) {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/delete_account", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new SimpleResponse();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new SimpleResponse();
            }
        }
        return getProfileDataResponse;
    }


    /**
     * The boxed Doubles are concatenated directly, so 45.5 becomes lat=45.5 and a null argument
     * becomes the text null instead of throwing. Only the query is URL-encoded.
     */
    public PlaceResponse SearchPlaces(Double latitude, Double longitude,String query,String token)
    {
        String response = "";
        PlaceResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params =     "lat=" + latitude +
                    "&lng="+longitude+
                    "&query="+ URLEncoder.encode(query,"utf-8");
            response = POST(URL+"api/search_places", params, token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new PlaceResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            try {
                Sentry.capture(e);
                getProfileDataResponse = new PlaceResponse();
            }catch (Exception ex){
                Sentry.capture(ex);
                getProfileDataResponse = new PlaceResponse();
            }
        }
        return getProfileDataResponse;
    }

    /**
     * Loads one event by numeric id. On an exception it reports to Sentry and also writes the
     * exception message to the log under DIPError.
     */
    public EventDetails GetEventDetails(int id, String token)
    {

        String response = "";
        EventDetails getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "id=" + String.valueOf(id);
            response = POST(URL+"api/get_events_details", params, token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new EventDetails();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            Log.e("DIPError",e.getMessage());
            getProfileDataResponse = new EventDetails();
        }
        return getProfileDataResponse;
    }


    /**
     * Body carries the place id and app_type as decimals and the encoded hash. Failures are logged
     * under DIPError in the same way as in GetEventDetails.
     */
    public PlaceDetailsResponse GetPlaceDetails(int place_id,String hash, int app_type,String token){
        String response = "";
        PlaceDetailsResponse placeDetailsResponse;
        try
        {
            JSONObject jsonObject;
            String params =     "place=" + String.valueOf(place_id) +
                    "&hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&app_type=" + String.valueOf(app_type);
            response = POST(URL+"api/get_place_details", params, token);
            jsonObject = new JSONObject(response);
            placeDetailsResponse = new PlaceDetailsResponse();
            placeDetailsResponse.ParseJSON(jsonObject);
        }
        catch (Exception e)
        {
            Sentry.capture(e);
            Log.e("DIPError",e.getMessage());
            placeDetailsResponse = new PlaceDetailsResponse();
        }
        return  placeDetailsResponse;

    }

    /**
     * Two chained requests. The coordinates are first resolved to a city through
     * get_city_by_coordinate. Only when that reply's response.error is false is set_current_city
     * called with the resolved city_id. If the lookup reports an error, a blank CityResponse comes
     * back and no second request is made. An exception in either step lands in the one catch
     * below.
     */
    public CityResponse SetCurrentCity(String hash,double lat, double lng,String token) {
        String response = "";
        CityResponse getProfileDataResponse;
        try{

            GetCityByLatLngResponse gResponse;
            JSONObject jsonObject;
            String params =  "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&lat=" +  String.valueOf(lat) +
                    "&lng=" +  String.valueOf(lng);
            response = POST(URL+"api/get_city_by_coordinate", params, token);
            jsonObject = new JSONObject(response);
            gResponse = new GetCityByLatLngResponse();
            gResponse.ParseJSON(jsonObject);
            // POST turns network failures into an error JSON, so a lost connection normally
            // reaches this check as a parsed reply rather than as an exception.
            if(!gResponse.response.error)
            {
                String name = "";
                params =    "hash=" + URLEncoder.encode(hash,"utf-8") +
                            "&city=" + URLEncoder.encode(name.toString(),"utf-8") +
                            "&city_id=" +  String.valueOf(gResponse.city_id);
                response = POST(URL+"api/set_current_city", params, token);
                jsonObject = new JSONObject(response);
                getProfileDataResponse = new CityResponse();
                getProfileDataResponse.ParseJSON(jsonObject);
            }
            else
            {
                getProfileDataResponse = new CityResponse();
            }


        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CityResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Registers a new account through oapi/ with a null token. lang is sent explicitly, so POST
     * finds lang in the body and does not add the device language. platform is the fixed value 1,
     * and the consent flags go as 1 or 0; for example, true and false give
     * accept_marketing_email=1&accept_marketing_push=0.
     */
    public CreateUserResponse CreateUser(int gender, String nickName, String email, String pass, int id, String fb_id, String google_id, String lang, boolean accept_marketing_email, boolean accept_marketing_push) {
        String response = "";
        CreateUserResponse response_create_user;
        try{
            JSONObject jsonObject;
            String params =     "client_id="+client_id+
                    "&gender=" + String.valueOf(gender) +
                    "&nickname=" + URLEncoder.encode(nickName,"utf-8")+
                    "&lang=" + URLEncoder.encode(lang,"utf-8")+
                    "&email=" + URLEncoder.encode(email,"utf-8")+
                    "&password=" + URLEncoder.encode(pass)+
                    "&platform=1"+
                    "&fid=" + URLEncoder.encode(fb_id,"utf-8")+
                    "&gid=" + URLEncoder.encode(google_id,"utf-8")+
                    "&accept_marketing_email=" + String.valueOf(accept_marketing_email ? 1 : 0) +
                    "&accept_marketing_push=" + String.valueOf(accept_marketing_push ? 1 : 0);
            // A null token means no Authorization header, which matches an account that does not
            // exist yet.
            response = POST(URL+"oapi/create_user", params, null);
            jsonObject = new JSONObject(response);
            response_create_user = new CreateUserResponse();
            response_create_user.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_create_user = new CreateUserResponse();
        }
        return response_create_user;
    }


    /**
     * Posts the user hash and place id to api/toggle_user_favorite_place; the reply is a plain
     * status read through SimpleResponse.
     */
    public SimpleResponse TogglePlaceFavorite(String hash, int place, boolean set, String token)
    {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&place_id=" + String.valueOf(place);
            response = POST(URL+"api/toggle_user_favorite_place", params, token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Opens a chat between two users. Order matters, because the requester and the receiver each
     * go under their own parameter name.
     */
    public SimpleResponse InitiateChat(String requesterHash,String receiverHash,String Token)
    {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash_requester=" + URLEncoder.encode(requesterHash,"utf-8") +
                    "&hash_receiver=" + URLEncoder.encode(receiverHash,"utf-8");
            response = POST(URL+"api/initiate_drinking_buddy_chat", params, Token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Fetches the user's record by hash and parses it with the same CreateUserResponse class used
     * by registration and the profile-saving calls.
     */
    public CreateUserResponse GetUserDataByHash(String hash,String token) {
        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_user_data", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Looks a user up by email and password, posted as username and password. Both are encoded,
     * and the call uses the api/ prefix with the given token.
     */
    public CreateUserResponse GetUserDataByEmail(String email, String pass,String token) {
        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "username=" + URLEncoder.encode(email,"utf-8") +
                    "&password="+ URLEncoder.encode(pass,"utf-8");
            response = POST(URL+"api/get_user_data_by_email", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Builds the map query. Zoom, coordinates and the two flags (as 1 or 0) are always sent, while
     * categories and music_types are added only for non-empty lists. The hash is appended without
     * URL encoding, so it must already be form-safe.
     */
    public PlaceResponse GetPlaces(double lat , double lng,String hash, int app_type, List<Integer> drinks_ids, List<Integer> music_type_ids,float map_zoom,boolean show_favorites,boolean show_green_places,String token)
    {

        PlaceResponse getProfileDataResponse;
        String response = "";
        try{

            JSONObject jsonObject;
            String drinks = "";
            // String.valueOf(float) prints the shortest exact form, e.g. a zoom of 14.5f gives
            // map_zoom=14.5.
            String params = "map_zoom=" + String.valueOf(map_zoom) + "&lat=" + String.valueOf(lat) + "&lng=" + String.valueOf(lng) + "&hash=" + hash + "&app_type=" + String.valueOf(app_type) + "&show_favorites=" + (show_favorites?"1":"0") + "&show_green_places=" + (show_green_places?"1":"0");
            if(drinks_ids == null || drinks_ids.size() == 0){}
            else
            {
                // Appends each id followed by a comma, then cuts the last character: [3, 7] builds
                // 3,7, and becomes categories=3,7. The size check above guarantees at least one
                // comma, so the substring length is never negative.
                for(int i = 0; i <= drinks_ids.size()-1; i++)
                    drinks += String.valueOf(drinks_ids.get(i)) +",";
                drinks = drinks.substring(0,drinks.length() - 1);
                params += "&categories=" + drinks;
            }

            String music_types = "";
            if(music_type_ids == null || music_type_ids.size() == 0) {}
            else
            {
                // Same join for music types: [5] gives 5, and then music_types=5. An empty or null
                // list leaves the key out entirely.
                for(int i = 0; i <= music_type_ids.size()-1; i++)
                    music_types += String.valueOf(music_type_ids.get(i)) +",";
                music_types = music_types.substring(0,music_types.length() - 1);
                params += "&music_types=" + music_types;
            }

            response = POST(URL+"api/get_places_by_coordinates", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new PlaceResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new PlaceResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Saves both drink lists in one call. An empty or null list leaves its parameter out, unlike
     * intArrayToString, which always sends the key. Zeros are kept here, and the hash goes in
     * unencoded.
     */
    public CreateUserResponse SetDrinks(String hash, List<Integer> non_alcoholic_drinks,List<Integer> alcoholic_drinks,String token) {
        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{
            String nonAlcoholic = "",alcoholic="";
            JSONObject jsonObject;
            String params = "hash=" + hash;
            if(non_alcoholic_drinks == null || non_alcoholic_drinks.size() == 0){}
            else {
                for (int i = 0; i <= non_alcoholic_drinks.size() - 1; i++)
                    nonAlcoholic += String.valueOf(non_alcoholic_drinks.get(i)) + ",";
                nonAlcoholic = nonAlcoholic.substring(0, nonAlcoholic.length() - 1);
                params +="&non_alcoholic=" + nonAlcoholic;
            }
            if(alcoholic_drinks == null || alcoholic_drinks.size() == 0){}
            else {

                for (int i = 0; i <= alcoholic_drinks.size() - 1; i++)
                    alcoholic += String.valueOf(alcoholic_drinks.get(i)) + ",";
                alcoholic = alcoholic.substring(0, alcoholic.length() - 1);
                params += "&alcoholic="+alcoholic;
            }
            response  = POST(URL+"api/set_profile_data_screen_3",params ,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * All seven values are appended without encoding, so callers must pass form-safe text. A value
     * holding & or = would split into extra parameters, and one containing lang stops POST from
     * adding the device language.
     */
    public CreateUserResponse SetHobbiesAndInterests(String hash,String music,String fashion,String food, String art,String sport,String movies,String token){

        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + hash;
            params += "&music=" + music;
            params += "&fashion=" + fashion;
            params += "&food=" + food;
            params += "&art=" + art;
            params += "&sport=" + sport;
            params += "&movies=" + movies;



            response = POST(URL+"api/set_profile_data_screen_4", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }


    /**
     * Ranges go as plain integers; for example, ages 25 to 35 give l_age_from=25&l_age_to=35. Each
     * list goes through intArrayToString, which drops zeros and always emits the key. A null list
     * throws inside that helper, so the call falls into the catch and nothing is sent.
     */
    public CreateUserResponse SetHookupInformation(String hash,
                                                   int l_gender,int l_age_from, int l_age_to,int l_height_from,int l_height_to, int l_weight_from, int l_weight_to,
                                                   List<Integer> l_body_type, List<Integer> l_hair_color,List<Integer> l_hair_length,List<Integer> l_eye_color,List<Integer> l_total_appearance,List<Integer> l_sexual_orientation,
                                                   List<Integer> l_relationship_status,List<Integer> l_education,List<Integer> l_profession,List<Integer> l_ethnicity,List<Integer> l_exercise,List<Integer> l_smoking,
                                                   String token
    )
    {
        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{

            JSONObject jsonObject;
            String params = "hash=" + hash;

            params += "&l_gender=" + String.valueOf(l_gender);

            params += "&l_age_from=" + String.valueOf(l_age_from);
            params += "&l_age_to=" + String.valueOf(l_age_to);

            params += "&l_height_from=" + String.valueOf(l_height_from);
            params += "&l_height_to=" + String.valueOf(l_height_to);


            params += "&l_weight_from=" + String.valueOf(l_weight_from);
            params += "&l_weight_to=" + String.valueOf(l_weight_to);

            params += "&l_body_type=" + intArrayToString(l_body_type);

            params += "&l_hair_color=" + intArrayToString(l_hair_color);

            params += "&l_hair_length=" + intArrayToString(l_hair_length);

            params += "&l_eye_color=" + intArrayToString(l_eye_color);

            params += "&l_total_appearance=" + intArrayToString(l_total_appearance);


            params += "&l_sexual_orientation=" + intArrayToString(l_sexual_orientation);

            params += "&l_relationship_status=" + intArrayToString(l_relationship_status);

            params += "&l_education=" + intArrayToString(l_education);
            params += "&l_profession=" + intArrayToString(l_profession);

            params += "&l_ethnicity=" + intArrayToString(l_ethnicity);

            params += "&l_exercise=" + intArrayToString(l_exercise);

            params += "&l_smoking=" + intArrayToString(l_smoking);

            response = POST(URL+"api/set_profile_data_screen_2", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }


    // Joins the non-zero values with commas
    private String intArrayToString(List<Integer> array){
        // Zeros are skipped. The for-each unboxes each element, so a null list or a null element
        // throws a NullPointerException that reaches the caller's catch.
        String joined = "";
        for(int a : array)
            if(a != 0)
                joined += a + ",";
        // Trims the trailing comma only when something was added. [0, 2, 5, 0] builds 2,5, and
        // returns 2,5, while [0, 0] stays empty and the caller sends the key with an empty value.
        if(!(joined.length() == 0))
            joined = joined.substring(0,joined.length() - 1);
        return joined;

    }

    /**
     * Sends the user's coordinates with the place id. String.valueOf(double) gives the shortest
     * exact form (45.815 stays lat=45.815) and switches to exponent notation below 0.001, e.g.
     * 0.0001 becomes 1.0E-4.
     */
    public SimpleResponse CheckUserNearPlace(String hash, double lat, double lng, int place,String token)
    {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{

            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&place=" + String.valueOf(place) +
                    "&lat=" + String.valueOf(lat) +
                    "&lng=" + String.valueOf(lng);
            response = POST(URL+"api/check_id_user_near_place", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Marks the user as present at the place; the body is the encoded hash and the place id.
     */
    public SimpleResponse SetUserInPlace(String hash, int place,String token)
    {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +
                    "&place=" + String.valueOf(place);
            response = POST(URL+"api/set_user_in_place", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Clears the user's current place; no place id is needed, only the encoded hash.
     */
    public SimpleResponse RemoveUserFromPlace(String hash,String token)
    {
        String response = "";
        SimpleResponse getProfileDataResponse;
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/remove_user_from_place", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SimpleResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SimpleResponse();
        }
        return getProfileDataResponse;
    }



    /**
     * Date bounds are caller strings and are encoded as given, so their format is whatever the
     * server accepts. Music types use the same trailing-comma join as GetPlaces and are left out
     * when the list is null or empty.
     */
    public GetEventsForCityResponse GetEventsForCityAndMusicType(String hash,int city_id,int app_type, List<Integer> music_type_ids, String date_from, String date_to,String token)
    {
        GetEventsForCityResponse response_get_events;
        String response = "";
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&city_id=" + String.valueOf(city_id) + "&app_type=" + String.valueOf(app_type)+ "&from_date=" + URLEncoder.encode(date_from,"utf-8")+ "&to_date=" + URLEncoder.encode(date_to,"utf-8");

            if(music_type_ids == null || music_type_ids.size() == 0) {}
            else
            {
                String music_types = "";
                for(int i = 0; i <= music_type_ids.size()-1; i++)
                    music_types += String.valueOf(music_type_ids.get(i)) +",";
                music_types = music_types.substring(0,music_types.length() - 1);
                params += "&music_types=" + music_types;
            }
            response = POST(URL+"api/get_events_for_city", params,token);
            jsonObject = new JSONObject(response);
            response_get_events = new GetEventsForCityResponse();
            response_get_events.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_get_events = new GetEventsForCityResponse();
        }
        return response_get_events;
    }


    /**
     * Lists events for one place, with the place id first and the hash appended unencoded.
     */
    public GetEventsForCityResponse GetEventsForObject(String hash,int place_id, int app_type,String token)
    {
        GetEventsForCityResponse response_get_events;
        String response = "";
        try{
            JSONObject jsonObject;
            String params = "place=" + String.valueOf(place_id) + "&hash=" + hash + "&app_type=" + String.valueOf(app_type);
            response = POST(URL+"api/get_events_for_place", params,token);
            jsonObject = new JSONObject(response);
            response_get_events = new GetEventsForCityResponse();
            response_get_events.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_get_events = new GetEventsForCityResponse();
        }
        return response_get_events;
    }

    /**
     * Hits the same api/get_users_in_place path as GetUsersInPlace, with the hash unencoded and
     * placed after place. The reply is parsed into GetPeopleInPlaceResponse instead, so choose
     * between the two by which result class the caller reads.
     */
    public GetPeopleInPlaceResponse GetPeopleInPlaceResponse(String hash,int place_id,String token)
    {
        GetPeopleInPlaceResponse response_get_events;
        String response = "";
        try{
            JSONObject jsonObject;
            String params = "place=" + String.valueOf(place_id) + "&hash=" + hash;
            response = POST(URL+"api/get_users_in_place", params,token);
            jsonObject = new JSONObject(response);
            response_get_events = new GetPeopleInPlaceResponse();
            response_get_events.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_get_events = new GetPeopleInPlaceResponse();
        }
        return response_get_events;
    }


    /**
     * Encoded-hash variant of the users-in-place request, parsed into GetUsersInPlaceResponse.
     */
    public GetUsersInPlaceResponse GetUsersInPlace(String hash,int place_id,String token)
    {
        GetUsersInPlaceResponse response_get_events;
        String response = "";
        try{
            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&place=" + String.valueOf(place_id);
            response = POST(URL+"api/get_users_in_place", params,token);
            jsonObject = new JSONObject(response);
            response_get_events = new GetUsersInPlaceResponse();
            response_get_events.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_get_events = new GetUsersInPlaceResponse();
        }
        return response_get_events;
    }


    /**
     * Password reset through oapi/. The username is encoded and client_id is appended, and the
     * null token keeps the Authorization header off.
     */
    public SimpleResponse ResetPassword(String username)
    {
        String response = "";
        SimpleResponse response_reset_password;
        String params="";
        try{
            JSONObject jsonObject;

            params = "username=" + URLEncoder.encode(username,"utf-8") + "&" + "client_id=" + client_id;
            response = POST(URL+"oapi/reset_password", params,null);
            jsonObject = new JSONObject(response);
            response_reset_password = new SimpleResponse();
            response_reset_password.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            response_reset_password = new SimpleResponse();
        }
        return response_reset_password;
    }


    /**
     * Uploads the profile photo inline in the form body as Base64 of a quality-100 JPEG. Base64
     * grows the data by a third, so a 300 KB JPEG becomes about 400 KB of body text, all held in
     * memory as one string.
     */
    public SetUserPhotoResponse SetUserImage(String hash,String token, Bitmap bitmap){
        String response = "";
        String params;
        JSONObject jsonObject;
        SetUserPhotoResponse getProfileDataResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "photo=" + encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
            response = POST(URL+"api/set_user_photo",params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new SetUserPhotoResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new SetUserPhotoResponse();
        }
        return getProfileDataResponse;
    }

    /**
     * Starts a request from requester to receiver with the requester's selfie attached in the same
     * way as SetUserImage; the reply is parsed as a request record.
     */
    public CreateRequestResponse CreateRequest(String hash_requester, String hash_receiver,String token,Bitmap bitmap)
    {
        String response = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{
            params = "hash_requester=" + URLEncoder.encode(hash_requester,"utf-8") + "&" + "hash_receiver=" + URLEncoder.encode(hash_receiver,"utf-8") + "&" + "selfie_requester=" + encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
            response = POST(URL+"api/create_request",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;
    }

    /**
     * Compresses the bitmap into memory with the given format and quality (0 to 100; PNG ignores
     * quality) and Base64-encodes the bytes. Base64.DEFAULT uses the standard alphabet with =
     * padding and inserts line breaks in long output.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reads the requests the user has received and parses them with CreateRequestResponse, the
     * class shared by the request calls that follow.
     */
    public CreateRequestResponse GetOpenRequestsForUser(String hash,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_received_requests_for_user",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;

    }

    /**
     * Sends the user's position so that one reply can carry both the active requests and the
     * nearby places.
     */
    public GetActiveRequestsAndNearbyPlacesResponse GetActiveRequestsAndNearbyPlaces(String hash,double lat, double lng,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        GetActiveRequestsAndNearbyPlacesResponse createRequestResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "lat=" + String.valueOf(lat) + "&" + "lng=" + String.valueOf(lng);
            response = POST(URL+"api/get_active_requests_and_nearby_places",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new GetActiveRequestsAndNearbyPlacesResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new GetActiveRequestsAndNearbyPlacesResponse();
        }
        return createRequestResponse;


    }

    /**
     * Sends the id under the key id. GetRequestById sends its id under request to a different
     * path, so the two are not interchangeable even though both parse into CreateRequestResponse.
     */
    public CreateRequestResponse GetRequestData(String hash,int id,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "id=" + String.valueOf(id);
            response = POST(URL+"api/get_request_data",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;

    }

    /**
     * Fetches one request by id, using the key request.
     */
    public CreateRequestResponse GetRequestById(String hash,int request,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "request=" + String.valueOf(request);
            response = POST(URL+"api/get_request_by_id",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;

    }

    /**
     * response is the numeric answer and request is the request id; for example, answer 1 to
     * request 9 gives request=9&response=1 after the hash.
     */
    public CreateRequestResponse SendResponse(String hash,int response,int request,String token){

        String responseString = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "request=" + String.valueOf(request) + "&response=" + String.valueOf(response);
            responseString = POST(URL+"api/send_response",params,token);
            jsonObject = new JSONObject(responseString);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;
    }

    /**
     * Posts the hash and request id to api/taking_selfie and parses the reply as a request record.
     */
    public CreateRequestResponse TakingSelfie(String hash,int request,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        CreateRequestResponse createRequestResponse;
        try{

            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "request=" + String.valueOf(request);
            response = POST(URL+"api/taking_selfie",params,token);
            jsonObject = new JSONObject(response);
            createRequestResponse = new CreateRequestResponse();
            createRequestResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createRequestResponse = new CreateRequestResponse();
        }
        return createRequestResponse;

    }

    /**
     * Closes a chat by request id alone. No hash is sent, so the token is the only user context in
     * this request.
     */
    public SimpleResponse ExitChat(int request,String token){
        //api/close_chat

        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse ExitChat;
        try{

            params = "request=" + String.valueOf(request);
            response = POST(URL+"api/close_chat",params,token);
            jsonObject = new JSONObject(response);
            ExitChat = new SimpleResponse();
            ExitChat.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            ExitChat = new SimpleResponse();
        }
        return ExitChat;

    }



    /**
     * Every billing field is UTF-8 form-encoded, so addresses with spaces or non-ASCII letters
     * arrive intact; for example, a space becomes +.
     */
    public CreateUserResponse SetBillingData(String hash,
                                             String billing_name,
                                             String billing_address,
                                             String billing_city,
                                             String billing_postalcode,
                                             String billing_country,
                                             String token
    )
    {
        String response = "";
        CreateUserResponse getProfileDataResponse;
        try{

            JSONObject jsonObject;
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");

            params += "&billing_name=" + URLEncoder.encode(billing_name,"utf-8");

            params += "&billing_address=" + URLEncoder.encode(billing_address,"utf-8");
            params += "&billing_city=" + URLEncoder.encode(billing_city,"utf-8");

            params += "&billing_postalcode=" + URLEncoder.encode(billing_postalcode,"utf-8");
            params += "&billing_country=" + URLEncoder.encode(billing_country,"utf-8");

            response = POST(URL+"api/set_billing_data", params,token);
            jsonObject = new JSONObject(response);
            getProfileDataResponse = new CreateUserResponse();
            getProfileDataResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            getProfileDataResponse = new CreateUserResponse();
        }
        return getProfileDataResponse;
    }



    /**
     * Attaches the selfie for a request. On failure the exception message is also logged under
     * TAG, in addition to the Sentry report.
     */
    public SimpleResponse SendSelfie(String hash,int request,Bitmap bitmap,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse ExitChat;
        try{

            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&" + "request=" + String.valueOf(request) + "&" + "selfie=" + encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
            response = POST(URL+"api/send_selfie",params,token);
            jsonObject = new JSONObject(response);
            ExitChat = new SimpleResponse();
            ExitChat.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            Log.e(TAG,"Selfie error: " + e.getMessage());
            ExitChat = new SimpleResponse();
        }
        return ExitChat;

    }

    /**
     * The hash goes in unencoded and the licence type as a decimal.
     */
    public SimpleResponse SetLicenceType(String hash,int licence,String token)
    {
        //hash=&licence=0
        String response = "";
        SimpleResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + hash + "&licence=" + String.valueOf(licence);
            response = POST(URL+"api/set_licence_type", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Saves the app_type choice and parses the reply as a full user record.
     */
    public CreateUserResponse SetAppType(String hash,int app_type,String token)
    {
        String response = "";
        CreateUserResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&app_type=" +  String.valueOf(app_type);
            response = POST(URL+"api/set_app_type", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new CreateUserResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new CreateUserResponse();
        }
        return createUserResponse;
    }



    /**
     * Loads every pick from api/get_requests into AllPicksResponse.
     */
    public AllPicksResponse GetAllPicks(String hash,String token){
        String response = "";
        AllPicksResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/get_requests", params, token);
            jsonObject = new JSONObject(response);
            createUserResponse = new AllPicksResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new AllPicksResponse();
        }
        return createUserResponse;
    }


    /**
     * Removes a card by id and parses the reply as a user record, while SetDefaultCard reads only
     * a SimpleResponse status.
     */
    public CreateUserResponse DeleteCard(String hash,int card_id, String token){
        String response = "";
        CreateUserResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") +"&card_id=" +  String.valueOf(card_id);
            response = POST(URL+"api/delete_card", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new CreateUserResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new CreateUserResponse();
        }
        return createUserResponse;
    }

    /**
     * Marks the given card as the default; the body is the encoded hash and card_id.
     */
    public SimpleResponse SetDefaultCard(String hash,int card_id,String token){
        String response = "";
        SimpleResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&card_id=" +  String.valueOf(card_id);
            response = POST(URL+"api/set_default_card", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }


    public CreateUserResponse LogIn(String email ,String password,String token)
    {
        return new CreateUserResponse();
    }

    /**
     * Maps the page number to a slug before sending: 1 gives about_us, 2 faq, 3 terms_of_use and 4
     * privacy_policy. Any other number keeps the value s_page was initialized with.
     */
    public StaticPageResponse GetStaticPage(String hash,int page,String token){
        String response = "";
        StaticPageResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String s_page="aa";
            if(page == 1){s_page="about_us";}
            else if(page == 2){s_page="faq";}
            else if(page == 3){s_page="terms_of_use";}
            else if(page == 4){s_page="privacy_policy";}
            String params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&page=" + s_page;
            response = POST(URL+"api/get_page", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new StaticPageResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new StaticPageResponse();
        }
        return createUserResponse;
    }

    /**
     * Shares its body shape with DeactivateAccount; only the path differs.
     */
    public SimpleResponse ActivateAccount(String hash,String token){
        String response = "";
        SimpleResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/activate_account", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Sends the encoded hash to api/deactivate_account and reads the status.
     */
    public SimpleResponse DeactivateAccount(String hash,String token){
        String response = "";
        SimpleResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL+"api/deactivate_account", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Passes an empty string as token, which, unlike null, still adds an Authorization header that
     * reads Bearer followed by a space. Both ids are appended unencoded, and both keys are always
     * present; a null id becomes the text null.
     */
    public SocialLoginResponse SocialLogin(String google_id,String facebook_id){
        String response = "";
        SocialLoginResponse createUserResponse;
        JSONObject jsonObject;
        try{
            String params = "client_id=" + client_id + "&fid=" + facebook_id + "&gid=" + google_id;
            response = POST(URL + "oapi/social_login", params,"");
            jsonObject = new JSONObject(response);
            createUserResponse = new SocialLoginResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SocialLoginResponse();
        }
        return createUserResponse;
    }


    /**
     * Full profile save. Strings are encoded, single-choice fields go as integers, body_type goes
     * through intArrayToString (zeros dropped, and a null list aborts the call), and the consent
     * flags go as 1 or 0. No lang is sent, so POST appends the device language unless some value
     * contains lang.
     */
    public CreateUserResponse SetPersonalData(String hash,String token,int gender,String birthday,int sexual_orientation,String nickname,String email,int height,int weight,List<Integer> body_type,
                                              int hair_color,int hair_length,int eye_color,int total_appearance,int relationship_status,int education,int profession,int avatar,int ethnicity,int smoking,int exercise,
                                              boolean accept_marketing_email,boolean accept_marketing_push)
    {


        String response = "";
        CreateUserResponse createUserResponse;
        JSONObject jsonObject;
        String params;
        try{

            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            params += "&gender=" + String.valueOf(gender);
            params += "&birthday=" + URLEncoder.encode(birthday,"utf-8");
            params += "&sexual_orientation=" + String.valueOf(sexual_orientation);
            params += "&nickname=" + URLEncoder.encode(nickname,"utf-8");
            params += "&email=" + URLEncoder.encode(email,"utf-8");
            params += "&height=" + String.valueOf(height);
            params += "&weight=" + String.valueOf(weight);
            params += "&body_type=" + intArrayToString(body_type);
            params += "&hair_color=" + String.valueOf(hair_color);
            params += "&hair_length=" + String.valueOf(hair_length);
            params += "&eye_color=" + String.valueOf(eye_color);
            params += "&total_appearance=" + String.valueOf(total_appearance);
            params += "&relationship_status=" + String.valueOf(relationship_status);
            params += "&education=" + String.valueOf(education);
            params += "&profession=" + String.valueOf(profession);
            params += "&avatar=" + String.valueOf(avatar);
            params += "&ethnicity=" + String.valueOf(ethnicity);
            params += "&smoking=" + String.valueOf(smoking);
            params += "&exercise=" + String.valueOf(exercise);
            params += "&accept_marketing_email=" + String.valueOf(accept_marketing_email ? 1 : 0);
            params += "&accept_marketing_push=" + String.valueOf(accept_marketing_push ? 1 : 0);
            response = POST(URL + "api/set_personal_data", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new CreateUserResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new CreateUserResponse();
        }
        return createUserResponse;
    }


    /**
     * Price list by place id only; the hash is not part of this body.
     */
    public PriceListResponse GetPriceList(int id_place,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        PriceListResponse createUserResponse;
        try{
            params = "place=" + String.valueOf(id_place);
            response = POST(URL + "api/get_place_price_list", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new PriceListResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new PriceListResponse();
        }
        return createUserResponse;

    }

    /**
     * Sends the place id under place_id, while GetPriceList uses the key place.
     */
    public TablesResponse GetTablesForPlace(String hash, int id_place,String token){
        //place_id
        String response = "";
        String params;
        JSONObject jsonObject;
        TablesResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&place_id=" + String.valueOf(id_place);
            response = POST(URL + "api/get_tables_for_place", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new TablesResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new TablesResponse();
        }
        return createUserResponse;




    }
    /**
     * Lets the server pick the place from the user's current location state, so only the hash is
     * sent.
     */
    public TablesResponse GetTablesForMyCurrentPlace(String hash,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        TablesResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL + "api/get_tables_for_my_current_place", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new TablesResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new TablesResponse();
        }
        return createUserResponse;
    }

    /**
     * Reads the user's reservations; the bartender variant below uses its own path but the same
     * parser.
     */
    public ActiveReservationResponse GetActiveReservations(String hash,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        ActiveReservationResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL + "api/get_active_reservations", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new ActiveReservationResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new ActiveReservationResponse();
        }
        return createUserResponse;
    }

    /**
     * Both time bounds are caller strings, encoded as given, so their format must match what the
     * server expects.
     */
    public SimpleResponse MakeTableReservation(String hash,int table_id,String reservation_from,String reservation_to,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&table_id=" + String.valueOf(table_id) + "&reservation_from=" + URLEncoder.encode(reservation_from,"utf-8") + "&reservation_to=" + URLEncoder.encode(reservation_to,"utf-8");
            response = POST(URL + "api/make_table_reservation", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Cancels by reservation id under the key reservation_id.
     */
    public SimpleResponse CancelTableReservation(String hash,int id_reservation,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&reservation_id=" + String.valueOf(id_reservation);
            response = POST(URL + "api/cancel_table_reservation", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;

    }

    /**
     * item_id goes out as order_item_id and amount as a plain integer; for example, two of item 8
     * at table 3 gives table_id=3&amount=2&order_item_id=8.
     */
    public SimpleResponse MakeOrder(String hash,int table_id,int item_id,int amount,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8") + "&table_id=" + String.valueOf(table_id) + "&amount=" + String.valueOf(amount)+ "&order_item_id=" + String.valueOf(item_id);
            response = POST(URL + "api/make_order", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }


    /**
     * Lists the user's open orders, parsed into ActiveOrdersResponse.
     */
    public ActiveOrdersResponse GetActiveOrders(String hash,String token)
    {
        String response = "";
        String params;
        JSONObject jsonObject;
        ActiveOrdersResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL + "api/get_active_orders", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new ActiveOrdersResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new ActiveOrdersResponse();
        }
        return createUserResponse;

    }

    /**
     * Cancels by order id under order_id, the same key that the bartender order calls use.
     */
    public SimpleResponse CancelOrder(String hash,int id_order,String token)
    {
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8")  + "&order_id=" + String.valueOf(id_order);
            response = POST(URL + "api/cancel_order", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Bartender-side completion; the body shape matches CancelOrder and only the path differs.
     */
    public SimpleResponse BartenderCompleteOrder(String hash,int id_order,String token)
    {
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8")  + "&order_id=" + String.valueOf(id_order);
            response = POST(URL + "api/bartender_complete_order", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }

    /**
     * Confirm and decline of a table reservation share the hash and reservation_id body; only the
     * path differs.
     */
    public SimpleResponse BartenderTableConfirm(String hash,int reservation_id,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8")  + "&reservation_id=" + String.valueOf(reservation_id);
            response = POST(URL + "api/bartender_table_confirm", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;

    }
    /**
     * Decline counterpart of BartenderTableConfirm.
     */
    public SimpleResponse BartenderTableDecline(String hash,int reservation_id,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8")  + "&reservation_id=" + String.valueOf(reservation_id);
            response = POST(URL + "api/bartender_table_decline", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;

    }
    /**
     * Bartender-side rejection of an order by id.
     */
    public SimpleResponse BartenderDeclineOrder(String hash,int order_id,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8")  + "&order_id=" + String.valueOf(order_id);
            response = POST(URL + "api/bartender_decline_order", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;

    }

    /**
     * Same parser as GetActiveReservations, fed from the bartender path.
     */
    public ActiveReservationResponse BartenderGetActiveReservations(String hash,String token){

        String response = "";
        String params;
        JSONObject jsonObject;
        ActiveReservationResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL + "api/bartender_get_active_reservations", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new ActiveReservationResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new ActiveReservationResponse();
        }
        return createUserResponse;
    }


    /**
     * The reply is parsed as a JSONArray, and the first 100 messages from offset 0 are requested.
     * POST's fallback error body is a JSON object, so a network failure makes the JSONArray
     * constructor throw and an empty ChatMessageResponse comes back. This catch does not report to
     * Sentry.
     */
    public ChatMessageResponse GetChatMessages(String hash_from,String hash_to,String token){

        String response = "";
        String params;
        JSONArray jsonObject;
        ChatMessageResponse createUserResponse;
        try{
            params = "user_from_hash=" + URLEncoder.encode(hash_from,"utf-8") + "&user_to_hash=" + URLEncoder.encode(hash_to,"utf-8") + "&offset=0&limit=100";
            response = POST(URL + "api/get_chat_messages", params,token);
            jsonObject = new JSONArray(response);
            createUserResponse = new ChatMessageResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            createUserResponse = new ChatMessageResponse();
        }
        return createUserResponse;
    }

    /**
     * Sender, receiver and message text are all encoded, so message text containing & or = stays
     * intact.
     */
    public SimpleResponse SendMessage(String hash_from,String hash_to,String message,String token)
    {
        String response = "";
        String params;
        JSONObject jsonObject;
        SimpleResponse createUserResponse;
        try{
            params = "user_from_hash=" + URLEncoder.encode(hash_from,"utf-8") + "&user_to_hash=" + URLEncoder.encode(hash_to,"utf-8") + "&message=" + URLEncoder.encode(message,"utf-8");
            response = POST(URL + "api/send_chat_message", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new SimpleResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new SimpleResponse();
        }
        return createUserResponse;
    }


    /**
     * Bartender view of open orders, parsed into its own response class.
     */
    public BartenderGetActiveOrdersResponse BartenderGetActiveOrders(String hash,String token){
        String response = "";
        String params;
        JSONObject jsonObject;
        BartenderGetActiveOrdersResponse createUserResponse;
        try{
            params = "hash=" + URLEncoder.encode(hash,"utf-8");
            response = POST(URL + "api/bartender_get_active_orders", params,token);
            jsonObject = new JSONObject(response);
            createUserResponse = new BartenderGetActiveOrdersResponse();
            createUserResponse.ParseJSON(jsonObject);
        }catch (Exception e){
            Sentry.capture(e);
            createUserResponse = new BartenderGetActiveOrdersResponse();
        }
        return createUserResponse;
    }






    // Returns an error JSON when the request fails or the server does not answer with 200
    private String POST(String url, String post,String token) {
        // Starts as the error body, so both a non-200 status and any exception fall through to it.
        // Callers parse it as JSON, so the request methods see an error reply instead of an
        // exception.
        String ret = "{\"error\":true,\"message\":\"connectionTimeout\"}";
        if(DEBUG)
        {
            Log.d(TAG, url);
            Log.d(TAG, post);
        }
        // A plain substring test over the whole body, so a key or value containing lang anywhere
        // (lang=hr, or query=slang) skips it. Otherwise the device language, e.g. en, is appended.
        if(!post.contains("lang"))
            post += "&lang=" + Locale.getDefault().getLanguage();
        BufferedReader is = null;
        HttpURLConnection conn;
        // The property is global to the process, not tied to this connection. Together with the
        // Connection: close header, it makes each call open a fresh connection.
        System.setProperty("http.keepAlive", "false");
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(connectionTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "close");
            // As in GET: any non-null token, including "", adds a Bearer header; null sends none.
            if(token!=null)
                conn.setRequestProperty("Authorization","Bearer " + token);

            // writeBytes keeps only the low eight bits of each char, so the body must be ASCII;
            // URLEncoder output always is.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(post);
            dos.flush();
            dos.close();
            // Sends the request if it has not been sent yet, and blocks until the status line
            // arrives or the read timeout fires.
            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                is = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuffer response = new StringBuffer();
                String line;
                // readLine strips line terminators and the lines are joined with nothing between
                // them. JSON tolerates this, since raw newlines may only appear between tokens.
                while ((line = is.readLine()) != null) {
                    response.append(line);
                }
                is.close();
                ret = response.toString();
            }
            else{
                // Logged even with DEBUG off. The error stream is not read, and ret stays the
                // error body.
                Log.e(TAG,"Connection code : " + String.valueOf(code));
            }
        } catch (Exception e) {
            // Exceptions are silent unless DEBUG is on; the caller sees only the error body.
            if(DEBUG)Log.e(TAG, e.getMessage());
        }
        if(DEBUG)Log.d(TAG, ret);
        return ret;
    }

    /**
     * Reads a URL with an optional Bearer token and returns the body lines joined, or the same
     * error JSON as POST on any exception. There is no status check, but HttpURLConnection throws
     * from getInputStream on 4xx and 5xx codes, which sends those to the error body as well.
     */
    private String GET(String url,String token) {
        if(DEBUG) Log.d(TAG, url);
        URLConnection urlConn;
        System.setProperty("http.keepAlive","false");
        BufferedReader bufferedReader = null;
        // Starts empty, so an empty successful reply returns an empty string instead of the error
        // body, and JSONObject would reject that.
        String ret="";
        try {
            URL urlPath = new URL(url);
            urlConn = urlPath.openConnection();
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setConnectTimeout(connectionTimeout);
            urlConn.setReadTimeout(connectionTimeout);
            urlConn.setConnectTimeout(connectionTimeout);
            if(token!=null)
            {
                String authorization = "Bearer " + token;
                urlConn.setRequestProperty("Authorization",authorization);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                ret += line;
            }
            bufferedReader.close();
        }catch (Exception e){
            if(DEBUG)Log.e(TAG,e.getMessage());
            ret = "{\"error\":true,\"message\":\"connectionTimeout\"}";
            // Closes the reader if the failure came after it was opened. A close failure is
            // ignored because the error body is already set.
            if(bufferedReader!=null)
            {
                try{bufferedReader.close();}catch (IOException ex){}
            }
        }
        if(DEBUG) Log.d(TAG,ret);
        return ret;

    }


}
