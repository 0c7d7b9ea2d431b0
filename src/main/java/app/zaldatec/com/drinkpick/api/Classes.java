/*
 * Turns JSON replies from the app's server into plain Java objects, with one nested static class
 * per reply or record shape. Each class has public fields with defaults and a fluent ParseJSON,
 * ParseObject or Create method that fills them from an org.json object and returns the same
 * instance, so callers write new X().ParseJSON(json). Reply wrappers first read the status through
 * SimpleResponse.ParseJSON and only then walk "data". Each element goes to a record class such as
 * Place, Event, UserData or ValuePair, and these can nest further: an Event holds a Place, and a
 * UserData holds Cards, a Place and a LastCityId. Most failures are caught inside the method that
 * hit them and are logged or sent to Sentry, so the caller gets back an object in which fields
 * read before the failure keep their values and later fields keep their defaults.
 */
package app.zaldatec.com.drinkpick.api;

import android.content.Context;
import android.util.Log;

import app.zaldatec.com.drinkpick.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classes {

    /**
     * Log tag used by some of the parsers. Others log under their own literal tags ("DIP",
     * "DIPError", "city_error", "CodebookException"), so filtering on this tag alone does not show
     * every parse error in this class.
     */
    static final String TAG = "DIP-API";

    /**
     * Base URLs for event and place images, computed once when Classes is first loaded by
     * appending a fixed folder to what API.server returns for the given default base.
     * Event.ParseJSON joins image_path_events with "/" and the file name from the reply. Both
     * fields are public and not final, so they can be reassigned at run time, and only events
     * parsed after that change pick up the new value.
     */
    public static String image_path_events = API.server("https://images.example/") + "Documents/Events";
    public static String image_path_places = API.server("https://images.example/") + "Documents/Places";

    /**
     * Reply holding active orders that carry the ordering user's name and the amount, as
     * ActiveOrderWaiter items. The status is read first, and data is filled only when that status
     * has no error; otherwise data stays an empty list.
     */
    public static class BartenderGetActiveOrdersResponse{

        /**
         * Starts as a default SimpleResponse so that readers find a non-null status even if
         * ParseJSON is never called.
         */
        public SimpleResponse response = new SimpleResponse();
        public List<ActiveOrderWaiter> data = new ArrayList<>();

        public BartenderGetActiveOrdersResponse ParseJSON(JSONObject object){

            try{

                // A new SimpleResponse replaces the default one. If ParseJSON is called twice on
                // the same instance, the status is refreshed but data is appended to rather than
                // cleared.
                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    // The bound i <= length-1 works the same as i < length, so an empty array adds
                    // nothing. A missing "data" key or a non-object element throws JSONException.
                    // The catch keeps the items already added, so data can end up holding only the
                    // first part of the reply. ActiveOrderWaiter catches its own errors, so an
                    // element with a bad field is still added with partial values.
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new ActiveOrderWaiter().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }
                }

            }catch (Exception e){
                // The failure is logged and sent to Sentry, and then the instance is returned as
                // it is. The caller sees the failure only as a status or a data list that is
                // shorter than expected.
                Log.e(TAG, "ActiveOrderResponse: " +e.getMessage());
                Sentry.capture(e);
            }

            return  this;

        }

    }


    /**
     * Same flow as BartenderGetActiveOrdersResponse, but each item is an ActiveOrder, which keeps
     * only the order id, the table id and the priced item with its amount.
     */
    public static class ActiveOrdersResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<ActiveOrder> data = new ArrayList<>();

        public ActiveOrdersResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    // Each element becomes an ActiveOrder. ActiveOrder swallows its own errors, so
                    // a bad element still adds an entry with default or partial fields, while a
                    // missing "data" key stops the loop here.
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new ActiveOrder().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }
                }

            }catch (Exception e){
                Log.e(TAG, "ActiveOrderResponse: " +e.getMessage());
                Sentry.capture(e);
            }

            return  this;

        }

    }


    /**
     * One order line with the order id, the table id, the user's name, the amount and the priced
     * item. The amount is stored twice: in the amount field and inside order through setAmount.
     * Changing one of them later does not update the other.
     */
    public static class ActiveOrderWaiter{

        public int id;
        public int place_table_id;
        public PriceListItem order;
        public int amount;
        public String name;

        public ActiveOrderWaiter ParseJSON(JSONObject object){

            try{

                // Fields are read in order, and any failure jumps to the empty catch without a
                // log. For example, a missing "name" leaves name, amount and order as null, 0 and
                // null, while id and place_table_id keep the values read before it.
                id = object.getInt("id");
                place_table_id = object.getInt("place_table_id");
                name = object.getString("name");
                amount = object.getInt("amount");
                // order_item is parsed as a PriceListItem, whose default amount of 1 is then
                // replaced by the reply's amount. For example, an amount of 3 gives
                // order.getAmount() == 3 and also amount == 3.
                order = new PriceListItem().ParseJSON(object.getJSONObject("order_item"));
                order.setAmount(object.getInt("amount"));

            }catch (Exception e){

            }

            return this;

        }

    }

    /**
     * Reduced order line without a user name. Its amount lives only inside order, not in a field
     * of its own.
     */
    public static class ActiveOrder{

        public int id;
        public int place_table_id;
        public PriceListItem order;

        public ActiveOrder ParseJSON(JSONObject object){

            try{

                // Any missing key jumps to the empty catch with no log, so a failed element can
                // only be recognised by id 0 or a null order.
                id = object.getInt("id");
                place_table_id = object.getInt("place_table_id");
                order = new PriceListItem().ParseJSON(object.getJSONObject("order_item"));
                // setAmount replaces PriceListItem's default of 1 with the reply's amount. If
                // "amount" is missing, order is already assigned and keeps amount 1 when getInt
                // throws into the catch.
                order.setAmount(object.getInt("amount"));

            }catch (Exception e){

            }

            return this;

        }

    }

    /**
     * One chat message between two users identified by hashes. incoming starts as true and
     * ParseJSON never changes it, so every parsed message is marked incoming; only Create can set
     * it to false.
     */
    public static class ChatMessage{

        public int id;
        public String user_from_hash;
        public String user_to_hash;
        public String message;
        public String created;
        public boolean incoming = true;

        public ChatMessage ParseJSON(JSONObject object){

            try{

                // Unlike most records here, a missing key returns null instead of a partly filled
                // object, so callers must check the result for null.
                id = object.getInt("id");
                user_from_hash = object.getString("user_from_hash");
                user_to_hash = object.getString("user_to_hash");
                message = object.getString("message");
                created = object.getString("created");

            }catch (Exception e){
                return null;
            }

            return this;
        }

        /**
         * Sets every field directly, including incoming, and returns this for chaining. For
         * example, new ChatMessage().Create(0, from, to, text, created, false) builds a message
         * that is not marked incoming.
         */
        public ChatMessage Create(int id, String user_from_hash, String user_to_hash, String message, String created, boolean incoming){

            this.id = id;
            this.user_from_hash = user_from_hash;
            this.user_to_hash = user_to_hash;
            this.message = message;
            this.created = created;
            this.incoming = incoming;

            return this;
        }

    }

    /**
     * List of chat messages read from a bare JSON array, without the status wrapper that the other
     * replies use.
     */
    public static class ChatMessageResponse{

        public List<ChatMessage> data = new ArrayList<>();

        /**
         * Fills data from the given array and returns this. It reads no status.
         */
        public ChatMessageResponse ParseJSON(JSONArray array){

            try{

                // Each element goes through ChatMessage.ParseJSON, which returns null on a missing
                // key, so data can contain null entries. A non-object element throws here, and the
                // empty catch stops the loop while keeping the messages already added.
                for(int i = 0; i<=array.length()-1; i++){
                    data.add(new ChatMessage().ParseJSON(array.getJSONObject(i)));
                }

            }catch (Exception e){

            }

            return this;

        }

    }


    /**
     * Reply listing reservations. It follows the status-then-data flow of the order replies:
     * errors are logged and sent to Sentry, and items added before a failure are kept.
     */
    public static class ActiveReservationResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<ActiveReservation> data = new ArrayList<>();

        public ActiveReservationResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    // Each element is parsed by ActiveReservation, which swallows its own errors,
                    // so a broken reservation is still added with partial fields.
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new ActiveReservation().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }

                }


            }catch (Exception e){
                Log.e(TAG, "TableResponse: "+e.getMessage());
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * One reservation of a table at a place. The time window is kept as the strings sent, and
     * confirmed defaults to false.
     */
    public static class ActiveReservation{

        public int id;
        public int place_table_id;
        public String reservation_from;
        public String reservation_to;
        public String place_name;
        public String table;
        public boolean confirmed = false;

        public ActiveReservation ParseJSON(JSONObject object){

            try{

                id = object.getInt("id");
                place_table_id = object.getInt("place_table_id");
                // The table name comes from the "name" key and is optional: if the key is absent
                // or null, table stays null. The keys after it are required.
                if (object.has("name") && !object.isNull("name")){
                    table = object.getString("name");
                }
                reservation_from = object.getString("reservation_from");
                reservation_to = object.getString("reservation_to");
                place_name = object.getString("place_name");
                // confirmed is true only for 1; any other number, such as 0 or 2, gives false, and
                // a missing key keeps the default false. A key present with JSON null makes getInt
                // throw, and the empty catch leaves confirmed false.
                if(object.has("confirmed")){
                    confirmed = object.getInt("confirmed") == 1 ? true: false;
                }

            }catch (Exception e){

            }

            return this;

        }

    }

    /**
     * Reply listing tables. The status is read first, and then each "data" element becomes a
     * Table.
     */
    public static class TablesResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<Table> data = new ArrayList<>();

        public TablesResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    // Table catches its own errors, so every element that is a JSON object adds an
                    // entry, even one with missing keys.
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new Table().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }

                }


            }catch (Exception e){
                Log.e(TAG, "TableResponse: "+e.getMessage());
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * One table with its name, type id and people_count. All four keys are required. The first
     * missing key leaves that field and every later one at 0 or null, with no log or report.
     */
    public static class Table{

        public int id;
        public String name;
        public int type_id;
        public int people_count;

        public Table ParseJSON(JSONObject object){

            try{

                id = object.getInt("id");
                name = object.getString("name");
                type_id = object.getInt("type_id");
                people_count = object.getInt("people_count");

            }catch (Exception e){

            }

            return this;

        }

    }

    /**
     * One priced item together with a quantity chosen on the client. amount is private, so the
     * quantity changes only through AddAmount, RemoveAmount or setAmount.
     */
    public static class PriceListItem{

        public int id;
        public String itemGroup;
        public String item;
        public Double price;
        public String currency;
        public AlternativeCurrency alternativeCurrency;
        /**
         * The quantity starts at 1. RemoveAmount keeps it at 1 or above, but setAmount stores any
         * value, including 0 or a negative number, without clamping.
         */
        private int amount = 1;

        /**
         * Adds one and returns the new amount; for example, 1 becomes 2. There is no upper bound.
         */
        public int AddAmount(){
            amount = amount + 1;
            return amount;
        }

        /**
         * Subtracts one but does not let the result go below 1. For example, 3 becomes 2, 2
         * becomes 1, and 1 becomes 0 and is then raised back to 1. A value already below 1 from
         * setAmount, such as -5, also comes back as 1.
         */
        public int RemoveAmount(){
            amount = amount - 1;

            if(amount <= 1){
                amount = 1;
            }

            return amount;
        }

        public int getAmount(){
            return amount;
        }

        public void setAmount(int amount){
            this.amount = amount;
        }

        public PriceListItem ParseJSON(JSONObject object){

            try{

                // Only id is required, and a missing id ends the parse before any other field is
                // set. The optional keys fall back to "" for itemGroup, "not-defined" for item and
                // currency, and 0.0 for price.
                id = object.getInt("id");
                itemGroup = object.has("itemGroup") ? object.getString("itemGroup") : "";
                item = object.has("item") ? object.getString("item") : "not-defined";
                // isNull is true both for a missing key and for JSON null, so either case gives a
                // price of 0.0.
                price = !object.isNull("price") && object.has("price") ? object.getDouble("price") : 0.0;
                currency = object.has("currency") ? object.getString("currency") : "not-defined";

                // The second-currency price is parsed only when the key is present and not null.
                // Otherwise alternativeCurrency stays null, so readers must check it before use.
                if(object.has("alt_currency") && !object.isNull("alt_currency")){
                    alternativeCurrency = new AlternativeCurrency().ParseJSON(object.getJSONObject("alt_currency"));
                }

                if(object.has("currency") && !object.isNull("currency")){
                    currency = object.getString("currency");
                }

            }catch (Exception e){
                // The error is only logged, not sent to Sentry. The partly filled item is still
                // returned, and the list parsers add it.
                Log.e(TAG, "PriceListItem: " +e.getMessage());
            }

            return this;

        }

    }

    /**
     * Reply holding a price list. Each "data" element becomes a PriceListItem with the default
     * amount of 1.
     */
    public static class PriceListResponse{

        public SimpleResponse response = new SimpleResponse();
        /**
         * Holds the items in reply order. Each item's amount can then be changed independently
         * through its own AddAmount and RemoveAmount.
         */
        public List<PriceListItem> data = new ArrayList<>();

        public PriceListResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new PriceListItem().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }

                }


            }catch (Exception e){
                Log.e(TAG, "PriceListResponse: "+e.getMessage());
                Sentry.capture(e);
            }

            return this;

        }

    }


    /**
     * A numeric option id with its display label, used for codebook entries and for single-choice
     * profile fields. The defaults are option 0 and an empty label. Option 0 is also the id
     * KeyValuesResponse gives its placeholder rows.
     */
    public static class ValuePair
    {
        public int option = 0;
        public String value = "";


        public ValuePair ParseJSON(JSONObject object)
        {

            try{

                // Both keys are required. If "option" is missing or not a number, neither field
                // changes. If only "value" is missing, option is kept and value stays "". In
                // either case the whole object is logged, which shows the entry that failed.
                option = object.getInt("option");
                value = object.getString("value");

            } catch(Exception e){
                Log.e(TAG, "ValuePair object: "+object.toString());
                Log.e(TAG, "ValuePair parser: "+e.getMessage());
            }

            return this;

        }

        /**
         * Builds a pair from a string id, because codebook keys arrive as strings.
         * Integer.parseInt is not caught here: "12" gives option 12, while a non-numeric key such
         * as "abc" throws NumberFormatException to the caller.
         */
        public ValuePair Create(String option, String value) {

            this.option = Integer.parseInt(option);
            this.value = value;

            return this;

        }

    }

    /**
     * State of a request between two users: its id, a state code, both users and their optional
     * selfie file names. ParseJSON reads a full reply with a status and "data". Create reads the
     * inner request object on its own, as GetActiveRequestsAndNearbyPlacesResponse does with its
     * "request" key.
     */
    public static class CreateRequestResponse
    {
        public SimpleResponse response = new SimpleResponse();
        /**
         * Becomes true only after every required part of "data" has been read. It stays false on
         * an error status, on a missing or null "data", and on any parse failure.
         */
        public boolean active = false;

        public int id;
        public ValuePair state;
        public UserData user_receiver;
        public String user_receiver_selfie;
        public UserData user_requester;
        public String user_requester_selfie;


        public CreateRequestResponse ParseJSON(JSONObject object)
        {

            try{

                response = new SimpleResponse().ParseJSON(object);



                if(!response.error){

                    // A missing "data" and a null "data" both mean there is no request. This is
                    // handled as a normal outcome and is not reported as an error.
                    if (!object.has("data") || object.isNull("data")){
                        active = false;
                    } else{

                        id = object.getJSONObject("data").getInt("id");
                        state = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("state"));
                        // Each user is sent as an array, and only its first element is used. An
                        // empty array throws, and the catch leaves active false.
                        user_receiver = new UserData().ParseObject(object.getJSONObject("data").getJSONArray("user_receiver").getJSONObject(0));

                        // Selfies are optional. isNull is true for a missing key and for JSON
                        // null, and either case leaves the field null.
                        if (!object.getJSONObject("data").isNull("user_receiver_selfie")){
                            user_receiver_selfie = object.getJSONObject("data").getString("user_receiver_selfie");
                        }

                        user_requester = new UserData().ParseObject(object.getJSONObject("data").getJSONArray("user_requester").getJSONObject(0));

                        if (!object.getJSONObject("data").isNull("user_requester_selfie")){
                            user_requester_selfie = object.getJSONObject("data").getString("user_requester_selfie");
                        }


                        // Set last, so that a throw anywhere above keeps active false even when
                        // some fields were already filled.
                        active = true;
                    }
                } else{
                    active = false;
                }

            } catch(Exception e){
                // The raw reply text is sent to Sentry instead of the exception, so the report
                // shows the payload that failed to parse.
                Sentry.capture(object.toString());
                Log.e(TAG, "CreateRequestResponseParserError: "+e.getMessage());
            }

            return this;

        }

        /**
         * Fills the same fields as the "data" branch above, from an object that is already the
         * request itself. It does not touch response or active, so an instance built this way
         * keeps the default SimpleResponse and active == false.
         */
        public CreateRequestResponse Create(JSONObject object){

            try{

                id = object.getInt("id");
                state = new ValuePair().ParseJSON(object.getJSONObject("state"));
                user_receiver = new UserData().ParseObject(object.getJSONArray("user_receiver").getJSONObject(0));

                if (!object.isNull("user_receiver_selfie")){
                    user_receiver_selfie = object.getString("user_receiver_selfie");
                }

                user_requester = new UserData().ParseObject(object.getJSONArray("user_requester").getJSONObject(0));

                if (!object.isNull("user_requester_selfie")){
                    user_requester_selfie = object.getString("user_requester_selfie");
                }

            }catch (Exception e){
                Sentry.capture(e);
                Log.e(TAG, "CreateRequestResponseParserError: "+e.getMessage());
            }

            return this;
        }

    }

    /**
     * Reply to a photo upload. data holds the string the server returns on success and stays null
     * on an error status.
     */
    public static class SetUserPhotoResponse
    {

        public SimpleResponse response = new SimpleResponse();
        public String data;

        public SetUserPhotoResponse ParseJSON(JSONObject object)
        {

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    // Read with getString. A missing key sends the error to Sentry and leaves data
                    // null, while response keeps the parsed status.
                    data = object.getString("data");
                }

            } catch(Exception e){
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * One music genre attached to an event, with an id, a display name and lookup_name. A failure
     * is sent to Sentry and leaves the later fields unset.
     */
    public static class MusicType{

        public int id;
        public String name;
        public String lookup_name;

        public MusicType ParseJSON(JSONObject object)
        {

            try{

                id = object.getInt("id");
                name = object.getString("name");
                lookup_name = object.getString("lookup_name");

            } catch(Exception e){
                Sentry.capture(e);
            }

            return this;

        }


    }


    /**
     * One event with its place, music types, check-in flags and prices. The image fields hold full
     * URLs built from image_path_events. currency defaults to "" so that it is never null when no
     * currency is sent.
     */
    public static class Event{

        public int id;
        public String name;
        public String event_from;
        public String event_to;
        public String description;
        public String entry_fee;
        public String event_from_date;
        public String event_from_time;
        public Place place;
        /**
         * Starts empty and stays empty when "music_type" is absent or null.
         */
        public List<MusicType> music = new ArrayList<>();
        public String image_small;
        public String image_large;
        public boolean user_checked_in = false;
        public boolean allow_check_in = false;
        public String currency = "";
        public AlternativeCurrency alternativeCurrency;

        public Event ParseJSON(JSONObject object){

            try{

                // Required keys are read one by one, and the first missing one jumps to the catch.
                // For example, a missing "name" leaves name, the date and time strings, place and
                // every flag and currency at their defaults, while description, entry_fee, the
                // times, the images, id and music are kept.
                description = object.getString("description");
                entry_fee = object.getString("entry_fee");
                event_from = object.getString("event_from");
                event_to = object.getString("event_to");
                // The file name is appended after a slash; for example, "a.jpg" becomes
                // image_path_events + "/a.jpg".
                image_small = image_path_events + "/" + object.getString("image_small");
                image_large = image_path_events + "/" + object.getString("image_large");
                id = object.getInt("id");

                // Music is optional. A present, non-null array adds one MusicType per element, and
                // each element's own failures are caught inside MusicType.
                if(object.has("music_type") && !object.isNull("music_type")){
                    for(int i = 0; i<=object.getJSONArray("music_type").length()-1; i++){
                        music.add(new MusicType().ParseJSON(object.getJSONArray("music_type").getJSONObject(i)));
                    }
                }

                name = object.getString("name");
                event_from_date = object.getString("event_from_date");
                event_from_time = object.getString("event_from_time");
                // place is sent as an array, and only its first element is used. An empty array
                // throws and ends the parse here, so the check-in flags and the currencies keep
                // their defaults.
                place = new Place().ParseJSON(object.getJSONArray("place").getJSONObject(0));

                if(object.has("user_checked_in")){
                    // A flag is true only for 1. An absent key keeps false, and a null value or
                    // any other number sets false.
                    user_checked_in = !object.isNull("user_checked_in") ? object.getInt("user_checked_in") == 1 :  false;
                }

                if(object.has("allow_check_in")){
                    allow_check_in = !object.isNull("allow_check_in") ? object.getInt("allow_check_in") == 1 : false;
                }

                // The second currency is optional and stays null unless the key is present and not
                // null.
                if(object.has("alt_currency") && !object.isNull("alt_currency")){
                    alternativeCurrency = new AlternativeCurrency().ParseJSON(object.getJSONObject("alt_currency"));
                }

                if(object.has("currency") && !object.isNull("currency")){
                    currency = object.getString("currency");
                }

            } catch (Exception e){
                Sentry.capture(e);
                Log.e("DIPError", "Event parser: "+e.getMessage());
            }

            return this;

        }


    }

    /**
     * A price in a second currency with its exchange rate, all kept as the strings that were sent.
     * A missing key is silently ignored and leaves that field and the later ones null.
     */
    public static class AlternativeCurrency{

        public String price;
        public String currency;
        public String exchange_rate;

        public AlternativeCurrency ParseJSON(JSONObject object){

            try{

                price = object.getString("price");
                currency = object.getString("currency");
                exchange_rate = object.getString("exchange_rate");

            }catch (Exception e){

            }

            return this;
        }

    }

    /**
     * Reply listing users at a place. response has no default, so it stays null until ParseJSON
     * assigns it.
     */
    public static class GetUsersInPlaceResponse{

        public SimpleResponse response;
        public List<UserData> users = new ArrayList<>();

        public GetUsersInPlaceResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        // Users arrive as flat user objects, as for GetPeopleInPlaceResponse, and
                        // go through ParseObject.
                        users.add(new UserData().ParseObject(object.getJSONArray("data").getJSONObject(i)));
                    }

                }

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;
        }

    }

    /**
     * Reply listing a city's events. Event catches its own errors, so an event with a bad field is
     * still added with partial data; only a non-object element or a missing "data" stops the loop.
     */
    public static class GetEventsForCityResponse{

        public SimpleResponse response;
        public List<Event> events = new ArrayList<>();

        public GetEventsForCityResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        events.add(new Event().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }

                }


            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;
        }

    }

    /**
     * Result of a social sign-in: the user, the session token and a JSON string of the user kept
     * for later reuse.
     */
    public static class SocialLoginResponse{

        public SimpleResponse response = new SimpleResponse();
        public String user_json_string = "";
        public UserData userData;
        public String token;

        public SocialLoginResponse ParseJSON(JSONObject object)
        {

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    // Both the user and the token are required under "data". If the user is
                    // missing, userData stays null. If only the token is missing, userData is set,
                    // token stays null and user_json_string stays "".
                    userData = new UserData().ParseObject(object.getJSONObject("data").getJSONObject("user"));
                    token = object.getJSONObject("data").getString("token");

                    // Wraps the user in {"error": false, "data": user}, the same shape that
                    // UserData.ParseJSON reads. user_json_string can therefore be turned back into
                    // a JSONObject and passed to that method.
                    JSONObject userJSON = new JSONObject();
                    userJSON.put("error", false);
                    userJSON.put("data", object.getJSONObject("data").getJSONObject("user"));
                    user_json_string = userJSON.toString();
                }

            }catch(Exception e){
                Sentry.capture(e);
                Log.e("DIP", "SocialLoginError: "+e.getMessage());
            }

            return this;

        }

    }

    /**
     * A user profile. It holds the user's own answers and the l_ preference fields, which are
     * ranges or lists of option ids. ParseJSON reads a reply that wraps the user under "data" and
     * also keeps the whole reply text. ParseObject reads a bare user object, as found in lists and
     * nested replies. Both methods visit the keys in the same order and stop at the first
     * exception, so fields later in that order keep their defaults.
     */
    public static class UserData{

        /**
         * Set only by ParseJSON, to the full reply text including the status. ParseObject leaves
         * it null.
         */
        public String user_json_string;
        public int id;
        public String username;
        public String username_canonical;
        public String billing_address = "";
        public String billing_city = "";
        public String billing_country = "";
        public String billing_name = "";
        public String billing_postalcode;
        public List<Card> cards = new ArrayList<>();
        public int direction = 0;
        public String request_date = "";
        public List<Integer> l_exercise = new ArrayList<Integer>();
        public List<Integer> body_type = new ArrayList<Integer>();
        public String birthday = "";
        public String drinks = "";
        public String email;
        public String email_canonical;
        public String email_subscribed;
        public ValuePair exercise;
        public List<Integer> l_ethnicity = new ArrayList<Integer>();
        public List<Integer> l_smoking = new ArrayList<Integer>();
        /**
         * 0 when the key is absent or null, 1 when the value is an empty string, and otherwise the
         * number sent.
         */
        public int avatar = 0;
        public ValuePair education;
        public ValuePair app_type;
        public ValuePair ethnicity;
        public ValuePair eye_color;
        public String facebook_id;
        public ValuePair gender;
        public ValuePair smoking;
        public String google_id;
        public ValuePair hair_color;
        public ValuePair hair_length;
        public int height;
        public String hash;
        public Place current_place;
        public ValuePair licence;
        public String licence_expiration_date = "";
        public String nickname;
        public String referral_code;
        public ValuePair platform;
        public ValuePair profession;
        public ValuePair relationship_status;
        public String referral_registered;
        public ValuePair sexual_orientation;
        public ValuePair state;
        public ValuePair total_appearance;
        public int weight;
        public boolean accept_marketing_email = false;
        public boolean accept_marketing_push = false;
        /**
         * A full image URL, or "" when no photo was sent.
         */
        public String user_photo = "";
        public boolean is_drinking_buddy = false;
        public int request_id = 0;

        public boolean has_card = false;
        public int profile_percentage = 0;



        public int l_age_from = 0;
        public int l_age_to = 0;
        public List<Integer> l_body_type = new ArrayList<Integer>();
        public List<Integer> l_education = new ArrayList<Integer>();
        public List<Integer> l_eye_color = new ArrayList<Integer>();
        public ValuePair l_gender;
        public List<Integer> l_hair_color = new ArrayList<Integer>();
        public List<Integer> l_hair_length = new ArrayList<Integer>();
        public int l_height_from = 0;
        public int l_height_to;
        public List<Integer> l_profession = new ArrayList<Integer>();
        public List<Integer> l_relationship_status = new ArrayList<Integer>();
        public List<Integer> l_sexual_orientation = new ArrayList<Integer>();
        public List<Integer> l_total_appearance = new ArrayList<Integer>();
        public int l_weight_from = 0;
        public int l_weight_to = 0;

        /**
         * The first element of the "last_city_id" array. It is null when the key is absent or
         * null.
         */
        public LastCityId lastCityId;
        public String age = "";

        public List<String> non_alcoholic = new ArrayList<>();
        public List<String> alcoholic = new ArrayList<>();


        public List<String> personality = new ArrayList<String>();
        public List<String> places_travel = new ArrayList<String>();
        public List<String> music = new ArrayList<String>();
        public List<String> fashion = new ArrayList<String>();
        public List<String> people_affinity = new ArrayList<String>();
        public List<String> food = new ArrayList<String>();
        public List<String> art = new ArrayList<String>();
        public List<String> sport = new ArrayList<String>();
        public List<String> movies = new ArrayList<String>();
        public List<String> other = new ArrayList<String>();

        /**
         * Read from the "matched" key, not from "match".
         */
        public String match = "";

        public UserData ParseJSON(JSONObject object)
        {

            // The text is stored before parsing starts, so it is set even when the parse below
            // fails.
            user_json_string = object.toString();


            try{

                // Each optional field checks has and isNull, and a missing or null value keeps the
                // field's default. Every lookup goes through object.getJSONObject("data"), so a
                // reply without a "data" object throws on this first line and leaves every field
                // except user_json_string at its default.
                if (object.getJSONObject("data").has("billing_address") && object.getJSONObject("data").isNull("billing_address") == false){
                    billing_address = object.getJSONObject("data").getString("billing_address");
                }

                if (object.getJSONObject("data").has("billing_city") && object.getJSONObject("data").isNull("billing_city") == false){
                    billing_city = object.getJSONObject("data").getString("billing_city");
                }

                if (object.getJSONObject("data").has("billing_country") && object.getJSONObject("data").isNull("billing_country") == false){
                    billing_country = object.getJSONObject("data").getString("billing_country");
                }

                if (object.getJSONObject("data").has("billing_name") && object.getJSONObject("data").isNull("billing_name") == false){
                    billing_name = object.getJSONObject("data").getString("billing_name");
                }

                if (object.getJSONObject("data").has("billing_postalcode") && object.getJSONObject("data").isNull("billing_postalcode") == false){
                    billing_postalcode = object.getJSONObject("data").getString("billing_postalcode");
                }

                if (object.getJSONObject("data").has("drinks") && object.getJSONObject("data").isNull("drinks") == false){
                    drinks = object.getJSONObject("data").getString("drinks");
                }

                if (object.getJSONObject("data").has("cards") && object.getJSONObject("data").isNull("cards") == false){

                    // Each card is parsed by Card, which catches its own errors, so a broken card
                    // is still added with partial fields.
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("cards").length()-1; i++){
                        cards.add(new Card().ParseJSON(object.getJSONObject("data").getJSONArray("cards").getJSONObject(i)));
                    }

                }

                if (object.getJSONObject("data").has("direction") && object.getJSONObject("data").isNull("direction") == false){
                    direction = object.getJSONObject("data").getInt("direction");
                }

                if (object.getJSONObject("data").has("request_date") && object.getJSONObject("data").isNull("request_date") == false){
                    request_date = object.getJSONObject("data").getString("request_date");
                }

                // The l_ lists take ints. An element that is not a number makes getInt throw,
                // which ends the whole parse and not just this list.
                if (object.getJSONObject("data").has("l_exercise") && object.getJSONObject("data").isNull("l_exercise") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_exercise").length()-1; i++){
                        l_exercise.add(object.getJSONObject("data").getJSONArray("l_exercise").getInt(i));
                    }
                }


                if (object.getJSONObject("data").has("exercise") && object.getJSONObject("data").isNull("exercise") == false){
                    exercise = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("exercise"));
                }

                if (object.getJSONObject("data").has("l_ethnicity") && object.getJSONObject("data").isNull("l_ethnicity") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_ethnicity").length()-1; i++){
                        l_ethnicity.add(object.getJSONObject("data").getJSONArray("l_ethnicity").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_smoking") && object.getJSONObject("data").isNull("l_smoking") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_smoking").length()-1; i++){
                        l_smoking.add(object.getJSONObject("data").getJSONArray("l_smoking").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("ethnicity") && object.getJSONObject("data").isNull("ethnicity") == false){
                    ethnicity = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("ethnicity"));
                }

                if (object.getJSONObject("data").has("smoking") && object.getJSONObject("data").isNull("smoking") == false){
                    smoking = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("smoking"));
                }

                if (object.getJSONObject("data").has("l_age_from") && object.getJSONObject("data").isNull("l_age_from") == false){
                    l_age_from = object.getJSONObject("data").getInt("l_age_from");
                }

                if (object.getJSONObject("data").has("l_age_to") && object.getJSONObject("data").isNull("l_age_to") == false){
                    l_age_to = object.getJSONObject("data").getInt("l_age_to");
                }

                if (object.getJSONObject("data").has("l_body_type") && object.getJSONObject("data").isNull("l_body_type") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_body_type").length()-1; i++){
                        l_body_type.add(object.getJSONObject("data").getJSONArray("l_body_type").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_education") && object.getJSONObject("data").isNull("l_education") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_education").length()-1; i++){
                        l_education.add(object.getJSONObject("data").getJSONArray("l_education").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_eye_color") && object.getJSONObject("data").isNull("l_eye_color") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_eye_color").length()-1; i++){
                        l_eye_color.add(object.getJSONObject("data").getJSONArray("l_eye_color").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_gender") && object.getJSONObject("data").isNull("l_gender") == false){
                    l_gender = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("l_gender"));
                }

                if (object.getJSONObject("data").has("l_hair_color") && object.getJSONObject("data").isNull("l_hair_color") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_hair_color").length()-1; i++){
                        l_hair_color.add(object.getJSONObject("data").getJSONArray("l_hair_color").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_hair_length") && object.getJSONObject("data").isNull("l_hair_length") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_hair_length").length()-1; i++){
                        l_hair_length.add(object.getJSONObject("data").getJSONArray("l_hair_length").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_height_from") && object.getJSONObject("data").isNull("l_height_from") == false){
                    l_height_from = object.getJSONObject("data").getInt("l_height_from");
                }

                if (object.getJSONObject("data").has("l_height_to") && object.getJSONObject("data").isNull("l_height_to") == false){
                    l_height_to = object.getJSONObject("data").getInt("l_height_to");
                }

                if (object.getJSONObject("data").has("l_profession") && object.getJSONObject("data").isNull("l_profession") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_profession").length()-1; i++){
                        l_profession.add(object.getJSONObject("data").getJSONArray("l_profession").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_relationship_status") && object.getJSONObject("data").isNull("l_relationship_status") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_relationship_status").length()-1; i++){
                        l_relationship_status.add(object.getJSONObject("data").getJSONArray("l_relationship_status").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_sexual_orientation") && object.getJSONObject("data").isNull("l_sexual_orientation") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_sexual_orientation").length()-1; i++){
                        l_sexual_orientation.add(object.getJSONObject("data").getJSONArray("l_sexual_orientation").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_total_appearance") && object.getJSONObject("data").isNull("l_total_appearance") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("l_total_appearance").length()-1; i++){
                        l_total_appearance.add(object.getJSONObject("data").getJSONArray("l_total_appearance").getInt(i));
                    }
                }

                if (object.getJSONObject("data").has("l_weight_from") && object.getJSONObject("data").isNull("l_weight_from") == false){
                    l_weight_from = object.getJSONObject("data").getInt("l_weight_from");
                }

                if (object.getJSONObject("data").has("l_weight_to") && object.getJSONObject("data").isNull("l_weight_to") == false){
                    l_weight_to = object.getJSONObject("data").getInt("l_weight_to");
                }

                // The interest lists take strings and keep the order of the array. A non-null
                // value that is not an array throws and ends the parse.
                if (object.getJSONObject("data").has("personality") && object.getJSONObject("data").isNull("personality") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("personality").length()-1; i++){
                        personality.add(object.getJSONObject("data").getJSONArray("personality").getString(i));
                    }
                }


                if (object.getJSONObject("data").has("places_travel") && object.getJSONObject("data").isNull("places_travel") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("places_travel").length()-1; i++){
                        places_travel.add(object.getJSONObject("data").getJSONArray("places_travel").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("music") && object.getJSONObject("data").isNull("music") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("music").length()-1; i++){
                        music.add(object.getJSONObject("data").getJSONArray("music").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("fashion") && object.getJSONObject("data").isNull("fashion") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("fashion").length()-1; i++){
                        fashion.add(object.getJSONObject("data").getJSONArray("fashion").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("people_affinity") && object.getJSONObject("data").isNull("people_affinity") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("people_affinity").length()-1; i++){
                        people_affinity.add(object.getJSONObject("data").getJSONArray("people_affinity").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("food") && object.getJSONObject("data").isNull("food") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("food").length()-1; i++){
                        food.add(object.getJSONObject("data").getJSONArray("food").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("art") && object.getJSONObject("data").isNull("art") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("art").length()-1; i++){
                        art.add(object.getJSONObject("data").getJSONArray("art").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("sport") && object.getJSONObject("data").isNull("sport") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("sport").length()-1; i++){
                        sport.add(object.getJSONObject("data").getJSONArray("sport").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("movies") && object.getJSONObject("data").isNull("movies") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("movies").length()-1; i++){
                        movies.add(object.getJSONObject("data").getJSONArray("movies").getString(i));
                    }
                }

                if (object.getJSONObject("data").has("other") && object.getJSONObject("data").isNull("other") == false){
                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("other").length()-1; i++){
                        other.add(object.getJSONObject("data").getJSONArray("other").getString(i));
                    }
                }

                // getString returns the value as text, so an empty string is turned into avatar 1.
                // Any other value is read through getInt; for example, 3 gives 3.
                if (object.getJSONObject("data").has("avatar") && object.getJSONObject("data").isNull("avatar") == false){
                    if(object.getJSONObject("data").getString("avatar").equals("")){
                        avatar = 1;
                    } else{
                        avatar = object.getJSONObject("data").getInt("avatar");
                    }

                }

                if (object.getJSONObject("data").has("last_city_id") && object.getJSONObject("data").isNull("last_city_id") == false){
                    // Only the first element of the array is used. An empty array throws and ends
                    // the parse here.
                    lastCityId = new LastCityId().ParseJSON(object.getJSONObject("data").getJSONArray("last_city_id").getJSONObject(0));
                }

                // Guarded by has alone. A key that is present with JSON null reaches getJSONArray,
                // which throws, and the catch ends the parse with the later fields at their
                // defaults.
                if(object.getJSONObject("data").has("alcoholic")){

                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("alcoholic").length()-1; i++){
                        alcoholic.add(object.getJSONObject("data").getJSONArray("alcoholic").getString(i));
                    }

                }

                if(object.getJSONObject("data").has("non_alcoholic")){

                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("non_alcoholic").length()-1; i++){
                        non_alcoholic.add(object.getJSONObject("data").getJSONArray("non_alcoholic").getString(i));
                    }

                }

                if (object.getJSONObject("data").has("matched")){
                    match = object.getJSONObject("data").getString("matched");
                }

                if (object.getJSONObject("data").has("age")) {
                    age = object.getJSONObject("data").getString("age");
                }

                if (object.getJSONObject("data").has("current_place") && object.getJSONObject("data").isNull("current_place") == false){

                    // An empty current_place array is allowed and leaves current_place null.
                    // Otherwise only the first place is used.
                    if(object.getJSONObject("data").getJSONArray("current_place").length() != 0){
                        current_place = new Place().ParseJSON(object.getJSONObject("data").getJSONArray("current_place").getJSONObject(0));
                    }

                }

                if (object.getJSONObject("data").has("app_type") && object.getJSONObject("data").isNull("app_type") == false){
                    app_type = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("app_type"));
                }

                // From here on, several fields check only isNull. isNull is true for a missing key
                // as well as for JSON null, so an absent key is skipped just like a null one.
                if(object.getJSONObject("data").isNull("body_type") == false){

                    for(int i = 0; i<=object.getJSONObject("data").getJSONArray("body_type").length()-1; i++){
                        body_type.add(object.getJSONObject("data").getJSONArray("body_type").getInt(i));
                    }

                }

                if (object.getJSONObject("data").isNull("education") == false) {
                    education = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("education"));
                }

                if (object.getJSONObject("data").isNull("profile_percentage") == false) {
                    profile_percentage = object.getJSONObject("data").getInt("profile_percentage");
                }

                if (object.getJSONObject("data").has("birthday") && object.getJSONObject("data").isNull("birthday") == false){
                    birthday = object.getJSONObject("data").getString("birthday");
                }

                // email, email_canonical, email_subscribed, facebook_id, google_id, hash,
                // nickname, referral_code, referral_registered, username and username_canonical
                // are required here, and a missing one throws and ends the parse. ParseObject
                // reads the same keys only when has finds them.
                email = object.getJSONObject("data").getString("email");
                email_canonical =  object.getJSONObject("data").getString("email_canonical");
                email_subscribed = object.getJSONObject("data").getString("email_subscribed");

                if (object.getJSONObject("data").isNull("eye_color") == false) {
                    eye_color = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("eye_color"));
                }

                facebook_id = object.getJSONObject("data").getString("facebook_id");

                if (object.getJSONObject("data").isNull("gender") == false){
                    gender = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("gender"));
                }

                google_id = object.getJSONObject("data").getString("google_id");

                if (object.getJSONObject("data").isNull("hair_color") == false) {
                    hair_color = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("hair_color"));
                }

                if (object.getJSONObject("data").isNull("hair_length") == false) {
                    hair_length = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("hair_length"));
                }

                hash = object.getJSONObject("data").getString("hash");
                // true only for the number 1. A null or missing value gives false, and so do 0 and
                // 2.
                has_card = object.getJSONObject("data").isNull("has_card") ? false : (object.getJSONObject("data").getInt("has_card") == 1 ? true : false);

                // A null or missing height is set to 0 explicitly. weight below has no else branch
                // and keeps its default of 0 in the same case.
                if (object.getJSONObject("data").isNull("height") == false){
                    height = object.getJSONObject("data").getInt("height");
                } else{
                    height = 0;
                }


                if (object.getJSONObject("data").has("licence") && object.getJSONObject("data").isNull("licence") == false){
                    licence = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("licence"));
                }

                if (object.getJSONObject("data").has("licence_expiration_date") && object.getJSONObject("data").isNull("licence_expiration_date") == false){
                    licence_expiration_date = object.getJSONObject("data").getString("licence_expiration_date");
                }

                nickname = object.getJSONObject("data").getString("nickname");

                if (object.getJSONObject("data").isNull("platform") == false) {
                    platform = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("platform"));
                }

                if (object.getJSONObject("data").isNull("profession") == false) {
                    profession = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("profession"));
                }

                referral_code =  object.getJSONObject("data").getString("referral_code");
                referral_registered =  object.getJSONObject("data").getString("referral_registered");

                if (object.getJSONObject("data").isNull("relationship_status") == false) {
                    relationship_status = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("relationship_status"));
                }

                if (object.getJSONObject("data").isNull("sexual_orientation") == false) {
                    sexual_orientation = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("sexual_orientation"));
                }

                if (object.getJSONObject("data").isNull("state") == false) {
                    state = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("state"));
                }

                if (object.getJSONObject("data").isNull("total_appearance") == false) {
                    total_appearance = new ValuePair().ParseJSON(object.getJSONObject("data").getJSONObject("total_appearance"));
                }

                username = object.getJSONObject("data").getString("username");
                username_canonical = object.getJSONObject("data").getString("username_canonical");

                if (object.getJSONObject("data").isNull("weight") == false) {
                    weight = object.getJSONObject("data").getInt("weight");
                }

                if (object.getJSONObject("data").has("accept_marketing_email") && object.getJSONObject("data").isNull("accept_marketing_email") == false){
                    accept_marketing_email = object.getJSONObject("data").getInt("accept_marketing_email") == 1 ? true: false;
                }

                if (object.getJSONObject("data").has("accept_marketing_push") && object.getJSONObject("data").isNull("accept_marketing_push") == false){
                    accept_marketing_push = object.getJSONObject("data").getInt("accept_marketing_push") == 1 ? true: false;
                }

                // A non-empty value that contains "http" is used as a full URL. Anything else is
                // treated as a file name and prefixed with API.UserIMGUrl; for example, "me.jpg"
                // becomes API.UserIMGUrl + "me.jpg". An empty string leaves user_photo as "".
                if(object.getJSONObject("data").has("user_photo") && object.getJSONObject("data").isNull("user_photo") == false){
                    if(!object.getJSONObject("data").getString("user_photo").equals("")){

                        if(object.getJSONObject("data").getString("user_photo").contains("http")){
                            user_photo = object.getJSONObject("data").getString("user_photo");
                        }else{
                            user_photo = API.UserIMGUrl+object.getJSONObject("data").getString("user_photo");
                        }

                    }
                }

                if(object.getJSONObject("data").has("is_drinking_buddy") && object.getJSONObject("data").isNull("is_drinking_buddy") == false){
                    is_drinking_buddy = object.getJSONObject("data").getInt("is_drinking_buddy") == 1 ? true : false;
                }

                if(object.getJSONObject("data").has("request_id") && object.getJSONObject("data").isNull("request_id") == false){
                    request_id = object.getJSONObject("data").getInt("request_id");
                }

            } catch(Exception e){
                // The log text differs from ParseObject's ("Createuser2" against "Createuser1"),
                // so the log shows which of the two parsers failed.
                Sentry.capture(e);
                Log.e("DIP", "Createuser2: "+e.getMessage());
            }

            return this;

        }

        /**
         * Reads a bare user object with the same keys as the "data" object that ParseJSON reads.
         * Identity and contact strings such as email, hash, nickname and username are optional
         * here and guarded by has, so a sparse user object from a list still parses; an absent
         * string stays null. user_json_string is not set.
         */
        public UserData ParseObject(JSONObject object)
        {

            try{

                if (object.has("billing_address") && object.isNull("billing_address") == false){
                    billing_address = object.getString("billing_address");
                }

                if (object.has("billing_city") && object.isNull("billing_city") == false){
                    billing_city = object.getString("billing_city");
                }

                if (object.has("billing_country") && object.isNull("billing_country") == false){
                    billing_country = object.getString("billing_country");
                }

                if (object.has("billing_name") && object.isNull("billing_name") == false){
                    billing_name = object.getString("billing_name");
                }

                if (object.has("billing_postalcode") && object.isNull("billing_postalcode") == false){
                    billing_postalcode = object.getString("billing_postalcode");
                }

                if (object.has("drinks") && object.isNull("drinks") == false){
                    drinks = object.getString("drinks");
                }

                if (object.has("cards") && object.isNull("cards") == false){

                    for(int i = 0; i<=object.getJSONArray("cards").length()-1; i++){
                        cards.add(new Card().ParseJSON(object.getJSONArray("cards").getJSONObject(i)));
                    }

                }

                if (object.has("direction") && object.isNull("direction") == false){
                    direction = object.getInt("direction");
                }

                if (object.has("request_date") && object.isNull("request_date") == false){
                    request_date = object.getString("request_date");
                }

                if (object.has("l_exercise") && object.isNull("l_exercise") == false){
                    for(int i = 0; i<=object.getJSONArray("l_exercise").length()-1; i++){
                        l_exercise.add(object.getJSONArray("l_exercise").getInt(i));
                    }
                }



                if (object.has("exercise") && object.isNull("exercise") == false){
                    exercise = new ValuePair().ParseJSON(object.getJSONObject("exercise"));
                }

                if (object.has("l_ethnicity") && object.isNull("l_ethnicity") == false){
                    for(int i = 0; i<=object.getJSONArray("l_ethnicity").length()-1; i++){
                        l_ethnicity.add(object.getJSONArray("l_ethnicity").getInt(i));
                    }
                }

                if (object.has("l_smoking") && object.isNull("l_smoking") == false){
                    for(int i = 0; i<=object.getJSONArray("l_smoking").length()-1; i++){
                        l_smoking.add(object.getJSONArray("l_smoking").getInt(i));
                    }
                }

                if (object.has("ethnicity") && object.isNull("ethnicity") == false){
                    ethnicity = new ValuePair().ParseJSON(object.getJSONObject("ethnicity"));
                }

                if (object.has("smoking") && object.isNull("smoking") == false){
                    smoking = new ValuePair().ParseJSON(object.getJSONObject("smoking"));
                }

                if (object.has("l_age_from") && object.isNull("l_age_from") == false){
                    l_age_from = object.getInt("l_age_from");
                }

                if (object.has("l_age_to") && object.isNull("l_age_to") == false){
                    l_age_to = object.getInt("l_age_to");
                }

                if (object.has("l_body_type") && object.isNull("l_body_type") == false){
                    for(int i = 0; i<=object.getJSONArray("l_body_type").length()-1; i++){
                        l_body_type.add(object.getJSONArray("l_body_type").getInt(i));
                    }
                }

                if (object.has("l_education") && object.isNull("l_education") == false){
                    for(int i = 0; i<=object.getJSONArray("l_education").length()-1; i++){
                        l_education.add(object.getJSONArray("l_education").getInt(i));
                    }
                }

                if (object.has("l_eye_color") && object.isNull("l_eye_color") == false){
                    for(int i = 0; i<=object.getJSONArray("l_eye_color").length()-1; i++){
                        l_eye_color.add(object.getJSONArray("l_eye_color").getInt(i));
                    }
                }

                if (object.has("l_gender") && object.isNull("l_gender") == false){
                    l_gender = new ValuePair().ParseJSON(object.getJSONObject("l_gender"));
                }

                if (object.has("l_hair_color") && object.isNull("l_hair_color") == false){
                    for(int i = 0; i<=object.getJSONArray("l_hair_color").length()-1; i++){
                        l_hair_color.add(object.getJSONArray("l_hair_color").getInt(i));
                    }
                }

                if (object.has("l_hair_length") && object.isNull("l_hair_length") == false){
                    for(int i = 0; i<=object.getJSONArray("l_hair_length").length()-1; i++){
                        l_hair_length.add(object.getJSONArray("l_hair_length").getInt(i));
                    }
                }

                if (object.has("l_height_from") && object.isNull("l_height_from") == false){
                    l_height_from = object.getInt("l_height_from");
                }

                if (object.has("l_height_to") && object.isNull("l_height_to") == false){
                    l_height_to = object.getInt("l_height_to");
                }

                if (object.has("l_profession") && object.isNull("l_profession") == false){
                    for(int i = 0; i<=object.getJSONArray("l_profession").length()-1; i++){
                        l_profession.add(object.getJSONArray("l_profession").getInt(i));
                    }
                }

                if (object.has("l_relationship_status") && object.isNull("l_relationship_status") == false){
                    for(int i = 0; i<=object.getJSONArray("l_relationship_status").length()-1; i++){
                        l_relationship_status.add(object.getJSONArray("l_relationship_status").getInt(i));
                    }
                }

                if (object.has("l_sexual_orientation") && object.isNull("l_sexual_orientation") == false){
                    for(int i = 0; i<=object.getJSONArray("l_sexual_orientation").length()-1; i++){
                        l_sexual_orientation.add(object.getJSONArray("l_sexual_orientation").getInt(i));
                    }
                }

                if (object.has("l_total_appearance") && object.isNull("l_total_appearance") == false){
                    for(int i = 0; i<=object.getJSONArray("l_total_appearance").length()-1; i++){
                        l_total_appearance.add(object.getJSONArray("l_total_appearance").getInt(i));
                    }
                }

                if (object.has("l_weight_from") && object.isNull("l_weight_from") == false){
                    l_weight_from = object.getInt("l_weight_from");
                }

                if (object.has("l_weight_to") && object.isNull("l_weight_to") == false){
                    l_weight_to = object.getInt("l_weight_to");
                }

                if (object.has("personality") && object.isNull("personality") == false){
                    for(int i = 0; i<=object.getJSONArray("personality").length()-1; i++){
                        personality.add(object.getJSONArray("personality").getString(i));
                    }
                }


                if (object.has("places_travel") && object.isNull("places_travel") == false){
                    for(int i = 0; i<=object.getJSONArray("places_travel").length()-1; i++){
                        places_travel.add(object.getJSONArray("places_travel").getString(i));
                    }
                }

                if (object.has("music") && object.isNull("music") == false){
                    for(int i = 0; i<=object.getJSONArray("music").length()-1; i++){
                        music.add(object.getJSONArray("music").getString(i));
                    }
                }

                if (object.has("fashion") && object.isNull("fashion") == false){
                    for(int i = 0; i<=object.getJSONArray("fashion").length()-1; i++){
                        fashion.add(object.getJSONArray("fashion").getString(i));
                    }
                }

                if (object.has("people_affinity") && object.isNull("people_affinity") == false){
                    for(int i = 0; i<=object.getJSONArray("people_affinity").length()-1; i++){
                        people_affinity.add(object.getJSONArray("people_affinity").getString(i));
                    }
                }

                if (object.has("food") && object.isNull("food") == false){
                    for(int i = 0; i<=object.getJSONArray("food").length()-1; i++){
                        food.add(object.getJSONArray("food").getString(i));
                    }
                }

                if (object.has("art") && object.isNull("art") == false){
                    for(int i = 0; i<=object.getJSONArray("art").length()-1; i++){
                        art.add(object.getJSONArray("art").getString(i));
                    }
                }

                if (object.has("sport") && object.isNull("sport") == false){
                    for(int i = 0; i<=object.getJSONArray("sport").length()-1; i++){
                        sport.add(object.getJSONArray("sport").getString(i));
                    }
                }

                if (object.has("movies") && object.isNull("movies") == false){
                    for(int i = 0; i<=object.getJSONArray("movies").length()-1; i++){
                        movies.add(object.getJSONArray("movies").getString(i));
                    }
                }

                if (object.has("other") && object.isNull("other") == false){
                    for(int i = 0; i<=object.getJSONArray("other").length()-1; i++){
                        other.add(object.getJSONArray("other").getString(i));
                    }
                }

                if (object.has("avatar") && object.isNull("avatar") == false){
                    if(object.getString("avatar").equals("")){
                        avatar = 1;
                    } else{
                        avatar = object.getInt("avatar");
                    }

                }

                // As in ParseJSON, an empty last_city_id array throws here and ends the parse.
                if (object.has("last_city_id") && object.isNull("last_city_id") == false){
                    lastCityId = new LastCityId().ParseJSON(object.getJSONArray("last_city_id").getJSONObject(0));
                }

                // Same has-only guard as in ParseJSON: a JSON null here throws and ends the parse.
                if(object.has("alcoholic")){

                    for(int i = 0; i<=object.getJSONArray("alcoholic").length()-1; i++){
                        alcoholic.add(object.getJSONArray("alcoholic").getString(i));
                    }

                }

                if(object.has("non_alcoholic")){

                    for(int i = 0; i<=object.getJSONArray("non_alcoholic").length()-1; i++){
                        non_alcoholic.add(object.getJSONArray("non_alcoholic").getString(i));
                    }

                }

                if (object.has("matched")){
                    match = object.getString("matched");
                }

                if (object.has("age")) {
                    age = object.getString("age");
                }

                if (object.has("current_place") && object.isNull("current_place") == false){

                    if(object.getJSONArray("current_place").length() != 0){
                        current_place = new Place().ParseJSON(object.getJSONArray("current_place").getJSONObject(0));
                    }

                }

                if (object.has("app_type") && object.isNull("app_type") == false){
                    app_type = new ValuePair().ParseJSON(object.getJSONObject("app_type"));
                }

                // Checked with isNull only, so a missing key is skipped. A present value that is
                // not an array throws and ends the parse.
                if(object.isNull("body_type") == false){

                    for(int i = 0; i<=object.getJSONArray("body_type").length()-1; i++){
                        body_type.add(object.getJSONArray("body_type").getInt(i));
                    }

                }

                if (object.isNull("education") == false) {
                    education = new ValuePair().ParseJSON(object.getJSONObject("education"));
                }

                if (object.isNull("profile_percentage") == false) {
                    profile_percentage = object.getInt("profile_percentage");
                }

                if (object.has("birthday") && object.isNull("birthday") == false){
                    birthday = object.getString("birthday");
                }

                if(object.has("email")){
                    email = object.getString("email");
                }

                if(object.has("email_canonical")){
                    email_canonical = object.getString("email_canonical");
                }

                if(object.has("email_subscribed")){
                    email_subscribed = object.getString("email_subscribed");
                }


                if (object.isNull("eye_color") == false) {
                    eye_color = new ValuePair().ParseJSON(object.getJSONObject("eye_color"));
                }

                if(object.has("facebook_id")){
                    facebook_id = object.getString("facebook_id");
                }

                if (object.has("gender") && object.isNull("gender") == false){
                    gender = new ValuePair().ParseJSON(object.getJSONObject("gender"));
                }

                if(object.has("google_id")){
                    google_id = object.getString("google_id");
                }

                if (object.isNull("hair_color") == false) {
                    hair_color = new ValuePair().ParseJSON(object.getJSONObject("hair_color"));
                }

                if (object.isNull("hair_length") == false) {
                    hair_length = new ValuePair().ParseJSON(object.getJSONObject("hair_length"));
                }

                if(object.has("hash")){
                    hash = object.getString("hash");
                }

                // has_card, height and weight need no has check, because isNull already treats a
                // missing key as null.
                has_card = object.isNull("has_card") ? false : (object.getInt("has_card") == 1 ? true : false);

                if (object.isNull("height") == false){
                    height = object.getInt("height");
                } else{
                    height = 0;
                }


                if (object.has("licence") && object.isNull("licence") == false){
                    licence = new ValuePair().ParseJSON(object.getJSONObject("licence"));
                }

                if (object.has("licence_expiration_date") && object.isNull("licence_expiration_date") == false){
                    licence_expiration_date = object.getString("licence_expiration_date");
                }

                if(object.has("nickname")){
                    nickname = object.getString("nickname");
                }

                if (object.isNull("platform") == false) {
                    platform = new ValuePair().ParseJSON(object.getJSONObject("platform"));
                }

                if (object.isNull("profession") == false) {
                    profession = new ValuePair().ParseJSON(object.getJSONObject("profession"));
                }

                if(object.has("referral_code")){
                    referral_code =  object.getString("referral_code");
                }

                if(object.has("referral_registered")){
                    referral_registered = object.getString("referral_registered");
                }

                if (object.isNull("relationship_status") == false) {
                    relationship_status = new ValuePair().ParseJSON(object.getJSONObject("relationship_status"));
                }

                if (object.isNull("sexual_orientation") == false) {
                    sexual_orientation = new ValuePair().ParseJSON(object.getJSONObject("sexual_orientation"));
                }

                if (object.isNull("state") == false) {
                    state = new ValuePair().ParseJSON(object.getJSONObject("state"));
                }

                if (object.isNull("total_appearance") == false) {
                    total_appearance = new ValuePair().ParseJSON(object.getJSONObject("total_appearance"));
                }

                if(object.has("username")){
                    username = object.getString("username");
                }

                if(object.has("username_canonical")){
                    username_canonical = object.getString("username_canonical");
                }

                if (object.isNull("weight") == false) {
                    weight = object.getInt("weight");
                }

                if (object.has("accept_marketing_email") && object.isNull("accept_marketing_email") == false){
                    accept_marketing_email = object.getInt("accept_marketing_email") == 1 ? true: false;
                }

                if (object.has("accept_marketing_push") && object.isNull("accept_marketing_push") == false){
                    accept_marketing_push = object.getInt("accept_marketing_push") == 1 ? true: false;
                }

                if(object.has("user_photo") && object.isNull("user_photo") == false){
                    if(!object.getString("user_photo").equals("")){

                        if(object.getString("user_photo").contains("http")){
                            user_photo = object.getString("user_photo");
                        }else{
                            user_photo = API.UserIMGUrl+object.getString("user_photo");
                        }

                    }
                }

                if(object.has("is_drinking_buddy") && object.isNull("is_drinking_buddy") == false){
                    is_drinking_buddy = object.getInt("is_drinking_buddy") == 1 ? true : false;
                }

                if(object.has("request_id") && object.isNull("request_id") == false){
                    request_id = object.getInt("request_id");
                }

            } catch(Exception e){
                // The failure is sent to Sentry and logged as "Createuser1", and the partly filled
                // user is still returned to the list parsers that call this method.
                Sentry.capture(e);
                Log.e("DIP", "Createuser1: "+e.getMessage());
            }

            return this;

        }


    } //END USERDATA


    /**
     * A stored payment card as sent by the server: billing details, the brand, a masked card
     * number and whether it is the default card. Every key is required, and the first missing one
     * leaves it and the later fields unset.
     */
    public static class Card {

        public String billing_address;
        public String billing_cardholder_name;
        public String billing_city;
        public String billing_country;
        public String billing_postalcode;
        public String card_brand;
        public String card_masked_pan;
        public boolean default_card;
        public int id;

        public Card ParseJSON(JSONObject object){

            try{

                billing_address= object.getString("billing_address");
                billing_cardholder_name = object.getString("billing_cardholder_name");
                billing_city = object.getString("billing_city");
                billing_country = object.getString("billing_country");
                billing_postalcode = object.getString("billing_postalcode");

                card_brand = object.getString("card_brand");
                card_masked_pan = object.getString("card_masked_pan");
                // true only when the value is 1.
                default_card = object.getInt("default_card") == 1;

                id = object.getInt("id");

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;
        }

    }

    /**
     * Reply listing users as flat objects, each parsed with UserData.ParseObject. The list stays
     * empty on an error status.
     */
    public static class GetDrinkingBuddies{

        public SimpleResponse response = new SimpleResponse();
        public List<UserData> users = new ArrayList<>();

        public GetDrinkingBuddies ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        users.add(new UserData().ParseObject(object.getJSONArray("data").getJSONObject(i)));
                    }
                }

            }catch(Exception e){
                Sentry.capture(e);
            }

            return  this;

        }

    }

    /**
     * Reply with a single city under "data". city stays null on an error status or when the data
     * object is missing.
     */
    public static class CityResponse{

        public SimpleResponse response = new SimpleResponse();
        public City city;

        public CityResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    city = new City().ParseJSON(object.getJSONObject("data"));
                }

            }catch(Exception e){
                Sentry.capture(e);
            }

            return  this;

        }

    }

    /**
     * A city reference with coordinates, used as UserData.lastCityId. All six keys are required,
     * and lat and lng stay 0.0 if parsing stops before them.
     */
    public static class LastCityId{

        public int id;
        public String city_name;
        public String postal_code;
        public String lookup_value;
        public double lat;
        public double lng;

        public LastCityId ParseJSON(JSONObject object){

            try{

                city_name = object.getString("city_name");
                id = object.getInt("id");
                lat = object.getDouble("lat");
                lng = object.getDouble("lng");
                postal_code = object.getString("postal_code");
                lookup_value = object.getString("lookup_value");

            }catch(Exception e){
                Sentry.capture(e);
                Log.e("city_error", e.getMessage());
            }

            return this;

        }

    }

    /**
     * Codebook of option lists used to fill choice fields, with one list of ValuePair per table.
     * The Context is used only to read the R.string.select_value label for the placeholder rows.
     */
    public static class KeyValuesResponse
    {
        /**
         * Set through the constructor. ParseJSON calls getString on it for the placeholder rows,
         * so a null context throws at the first placeholder and the outer catch ends parsing.
         */
        Context context;
        /**
         * Copied from the reply's "error" flag. It stays false when "error" is missing, because
         * getBoolean throws before the assignment.
         */
        public boolean error = false;
        public List<ValuePair> gender = new ArrayList<>();
        public List<ValuePair> sexual_orientation = new ArrayList<>();
        public List<ValuePair> licence = new ArrayList<>();
        public List<ValuePair> app_type = new ArrayList<>();
        public List<ValuePair> platform = new ArrayList<>();
        public List<ValuePair> type = new ArrayList<>();
        public List<ValuePair> alcohol = new ArrayList<>();
        public List<ValuePair> non_alcoholic = new ArrayList<>();
        public List<ValuePair> alcoholic = new ArrayList<>();
        public List<ValuePair> user_receiver_accepted = new ArrayList<>();
        public List<ValuePair> user_requester_accepted = new ArrayList<>();
        public List<ValuePair> place_category = new ArrayList<>();
        public List<ValuePair> state = new ArrayList<>();
        public List<ValuePair> body_type = new ArrayList<>();
        public List<ValuePair> hair_color = new ArrayList<>();
        public List<ValuePair> hair_length = new ArrayList<>();
        public List<ValuePair> eye_color = new ArrayList<>();
        public List<ValuePair> total_appearance = new ArrayList<>();
        public List<ValuePair> relationship_status = new ArrayList<>();
        public List<ValuePair> education = new ArrayList<>();
        public List<ValuePair> profession = new ArrayList<>();
        public List<ValuePair> music = new LinkedList<>();
        public List<ValuePair> music_types = new LinkedList<>();
        public List<ValuePair> personalities = new ArrayList<>();
        public List<ValuePair> places_travel = new ArrayList<>();
        public List<ValuePair> fashion = new ArrayList<>();
        public List<ValuePair> people_affinity = new ArrayList<>();
        public List<ValuePair> food = new ArrayList<>();
        public List<ValuePair> art = new ArrayList<>();
        public List<ValuePair> sport = new ArrayList<>();
        public List<ValuePair> movies = new ArrayList<>();
        public List<ValuePair> other = new ArrayList<>();
        public List<ValuePair> exercise = new ArrayList<>();
        public List<ValuePair> ethnicity = new ArrayList<>();
        public List<ValuePair> smoking = new ArrayList<>();

        public KeyValuesResponse(Context context){
            this.context = context;
        }

        /**
         * Reads the codebook tables. Each table under "data" is a JSON object whose keys are
         * numeric option ids and whose values are labels, and every key becomes one ValuePair. All
         * tables but "other" are required. If one is missing from "data", getJSONObject throws
         * and the outer catch ends the method. That table and every later one stay empty, while
         * the tables already read keep their entries.
         */
        public KeyValuesResponse ParseJSON(JSONObject object)
        {

            try
            {
                error = object.getBoolean("error");

                if (!error)
                {
                    // A reply with error false but no "data" key returns with every list empty and
                    // error false.
                    if (object.has("data"))
                    {
                        //DATA OBJECT
                        Iterator<String> iterator_gender = object.getJSONObject("data").getJSONObject("gender").keys();
                        while (iterator_gender.hasNext())
                        {
                            String key = iterator_gender.next();
                            // Only getString failures are caught per key. ValuePair.Create parses
                            // the key with Integer.parseInt, so a NumberFormatException from a
                            // non-numeric key escapes this catch and ends the whole method through
                            // the outer catch.
                            try
                            {
                                gender.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("gender").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        // The option 0 placeholder is added first so that it sits at index 0,
                        // ahead of the server's entries. The lists that start with it are
                        // sexual_orientation, body_type, hair_color, hair_length, eye_color,
                        // total_appearance, relationship_status, education, profession, ethnicity,
                        // smoking and exercise; the others hold only server entries. Here the
                        // placeholder is added before the table lookup, so a missing
                        // sexual_orientation table still leaves this list holding the placeholder.
                        sexual_orientation.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_sexual_orientation = object.getJSONObject("data").getJSONObject("sexual_orientation").keys();
                        while (iterator_sexual_orientation.hasNext())
                        {
                            String key = iterator_sexual_orientation.next();
                            try
                            {
                                sexual_orientation.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("sexual_orientation").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_licence = object.getJSONObject("data").getJSONObject("licence").keys();
                        while (iterator_licence.hasNext())
                        {
                            String key = iterator_licence.next();
                            try
                            {
                                licence.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("licence").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_app_type = object.getJSONObject("data").getJSONObject("app_type").keys();
                        while (iterator_app_type.hasNext())
                        {
                            String key = iterator_app_type.next();
                            try
                            {
                                app_type.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("app_type").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_platform = object.getJSONObject("data").getJSONObject("platform").keys();
                        while (iterator_platform.hasNext())
                        {
                            String key = iterator_platform.next();
                            try
                            {
                                platform.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("platform").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_type = object.getJSONObject("data").getJSONObject("type").keys();
                        while (iterator_type.hasNext())
                        {
                            String key = iterator_type.next();
                            try
                            {
                                type.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("type").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }


                        Iterator<String> iterator_alcohol = object.getJSONObject("data").getJSONObject("alcohol").keys();
                        while (iterator_alcohol.hasNext())
                        {
                            String key = iterator_alcohol.next();
                            try
                            {
                                alcohol.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("alcohol").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_alcoholic = object.getJSONObject("data").getJSONObject("alcoholic").keys();
                        while (iterator_alcoholic.hasNext())
                        {
                            String key = iterator_alcoholic.next();
                            try
                            {
                                alcoholic.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("alcoholic").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_non_alcoholic = object.getJSONObject("data").getJSONObject("non_alcoholic").keys();
                        while (iterator_non_alcoholic.hasNext())
                        {
                            String key = iterator_non_alcoholic.next();
                            try
                            {
                                non_alcoholic.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("non_alcoholic").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }


                        // The two accepted-state tables are read from the keys
                        // user_receiver_accepted and user_requester_accepted, each into the list
                        // of the same name.
                        Iterator<String> iterator_ura = object.getJSONObject("data").getJSONObject("user_receiver_accepted").keys();
                        while (iterator_ura.hasNext())
                        {
                            String key = iterator_ura.next();
                            try
                            {
                                user_receiver_accepted.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("user_receiver_accepted").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_ure = object.getJSONObject("data").getJSONObject("user_requester_accepted").keys();
                        while (iterator_ure.hasNext())
                        {
                            String key = iterator_ure.next();
                            try
                            {
                                user_requester_accepted.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("user_requester_accepted").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }


                        Iterator<String> iterator_place_category = object.getJSONObject("data").getJSONObject("place_category").keys();
                        while (iterator_place_category.hasNext())
                        {
                            String key = iterator_place_category.next();
                            try
                            {
                                place_category.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("place_category").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_state = object.getJSONObject("data").getJSONObject("state").keys();
                        while (iterator_state.hasNext())
                        {
                            String key = iterator_state.next();
                            try
                            {
                                state.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("state").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_body_type = object.getJSONObject("data").getJSONObject("body_type").keys();
                        // For body_type, hair_color, hair_length and eye_color, the table is
                        // looked up before the placeholder is added. A missing table therefore
                        // leaves the list empty rather than holding only the placeholder.
                        body_type.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        while (iterator_body_type.hasNext())
                        {
                            String key = iterator_body_type.next();
                            try
                            {
                                body_type.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("body_type").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_hair_color = object.getJSONObject("data").getJSONObject("hair_color").keys();
                        hair_color.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        while (iterator_hair_color.hasNext())
                        {
                            String key = iterator_hair_color.next();
                            try
                            {
                                hair_color.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("hair_color").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_hair_length = object.getJSONObject("data").getJSONObject("hair_length").keys();
                        hair_length.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        while (iterator_hair_length.hasNext())
                        {
                            String key = iterator_hair_length.next();
                            try
                            {
                                hair_length.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("hair_length").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_eye_color = object.getJSONObject("data").getJSONObject("eye_color").keys();
                        eye_color.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        while (iterator_eye_color.hasNext())
                        {
                            String key = iterator_eye_color.next();
                            try
                            {
                                eye_color.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("eye_color").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        total_appearance.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_total_appearance = object.getJSONObject("data").getJSONObject("total_appearance").keys();
                        while (iterator_total_appearance.hasNext())
                        {
                            String key = iterator_total_appearance.next();
                            try
                            {
                                total_appearance.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("total_appearance").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        relationship_status.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_relationship_status = object.getJSONObject("data").getJSONObject("relationship_status").keys();
                        while (iterator_relationship_status.hasNext())
                        {
                            String key = iterator_relationship_status.next();
                            try
                            {
                                relationship_status.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("relationship_status").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        education.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_education = object.getJSONObject("data").getJSONObject("education").keys();
                        while (iterator_education.hasNext())
                        {
                            String key = iterator_education.next();
                            try
                            {
                                education.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("education").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        profession.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_profession = object.getJSONObject("data").getJSONObject("profession").keys();
                        while (iterator_profession.hasNext())
                        {
                            String key = iterator_profession.next();
                            try
                            {
                                profession.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("profession").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        // music and music_types come from two different keys and are filled into
                        // two separate lists.
                        Iterator<String> iterator_music = object.getJSONObject("data").getJSONObject("music").keys();
                        while (iterator_music.hasNext())
                        {
                            String key = iterator_music.next();
                            try
                            {
                                music.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("music").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_music_types = object.getJSONObject("data").getJSONObject("music_types").keys();
                        while (iterator_music_types.hasNext())
                        {
                            String key = iterator_music_types.next();
                            try
                            {
                                music_types.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("music_types").getString(key)));

                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_personality = object.getJSONObject("data").getJSONObject("personality").keys();
                        while (iterator_personality.hasNext())
                        {
                            String key = iterator_personality.next();
                            try {
                                // The reply key is "personality", but the entries go into the
                                // personalities list.
                                personalities.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("personality").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_places_travel = object.getJSONObject("data").getJSONObject("places_travel").keys();
                        while (iterator_places_travel.hasNext())
                        {
                            String key = iterator_places_travel.next();
                            try {
                                places_travel.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("places_travel").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_fashion = object.getJSONObject("data").getJSONObject("fashion").keys();
                        while (iterator_fashion.hasNext())
                        {
                            String key = iterator_fashion.next();
                            try {
                                fashion.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("fashion").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_people_affinity = object.getJSONObject("data").getJSONObject("people_affinity").keys();
                        while (iterator_people_affinity.hasNext())
                        {
                            String key = iterator_people_affinity.next();
                            try {
                                people_affinity.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("people_affinity").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_food = object.getJSONObject("data").getJSONObject("food").keys();
                        while (iterator_food.hasNext())
                        {
                            String key = iterator_food.next();
                            try {
                                food.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("food").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_art = object.getJSONObject("data").getJSONObject("art").keys();
                        while (iterator_art.hasNext())
                        {
                            String key = iterator_art.next();
                            try {
                                art.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("art").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_sport = object.getJSONObject("data").getJSONObject("sport").keys();
                        while (iterator_sport.hasNext())
                        {
                            String key = iterator_sport.next();
                            try {
                                sport.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("sport").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Iterator<String> iterator_movies = object.getJSONObject("data").getJSONObject("movies").keys();
                        while (iterator_movies.hasNext())
                        {
                            String key = iterator_movies.next();
                            try {
                                movies.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("movies").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        // Optional: without the "other" table the list stays empty.
                        if (object.getJSONObject("data").has("other")) {
                            Iterator<String> iterator_other = object.getJSONObject("data").getJSONObject("other").keys();
                            while (iterator_other.hasNext())
                            {
                                String key = iterator_other.next();
                                try {
                                    other.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("other").getString(key)));
                                }
                                catch (JSONException e)
                                {

                                }
                            }
                        }

                        // ethnicity, smoking and exercise are read after the optional "other"
                        // table. A failure in any earlier table leaves these three lists empty,
                        // placeholder included.
                        ethnicity.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_ethnicity = object.getJSONObject("data").getJSONObject("ethnicity").keys();
                        while (iterator_ethnicity.hasNext())
                        {
                            String key = iterator_ethnicity.next();
                            try {
                                ethnicity.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("ethnicity").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        Log.e("DIP", "--------------------------- " + ethnicity.size());

                        smoking.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_smoking = object.getJSONObject("data").getJSONObject("smoking").keys();
                        while (iterator_smoking.hasNext())
                        {
                            String key = iterator_smoking.next();
                            try {
                                smoking.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("smoking").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                        // exercise is the last table read. Any earlier failure leaves it empty,
                        // and a missing "exercise" table fails only after every other list has
                        // been filled.
                        exercise.add(new ValuePair().Create("0", context.getString(R.string.select_value)));
                        Iterator<String> iterator_exercise = object.getJSONObject("data").getJSONObject("exercise").keys();
                        while (iterator_exercise.hasNext())
                        {
                            String key = iterator_exercise.next();
                            try {
                                exercise.add(new ValuePair().Create(key, object.getJSONObject("data").getJSONObject("exercise").getString(key)));
                            }
                            catch (JSONException e)
                            {

                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, such as a missing table, a non-numeric key or a missing "error"
                // flag, is reported once here. The lists keep whatever they held when the failure
                // occurred.
                Sentry.capture(e);
                Log.e("CodebookException", e.getMessage());
            }

            return this;
        }
    } //END CLASS

    /**
     * Reply holding a static text page with its title. content and title default to "", so they
     * hold text even when the reply fails.
     */
    public static class StaticPageResponse{

        public SimpleResponse response = new SimpleResponse();
        public String content = "";
        public String title = "";

        public StaticPageResponse ParseJSON(JSONObject object){

            // This status read sits outside the try, so the catch covers only the content and
            // title lookups below.
            response = new SimpleResponse().ParseJSON(object);

            if(!response.error){

                try{
                    content = object.getJSONObject("data").getString("content");
                    title = object.getJSONObject("data").getString("title");

                }catch (Exception e){
                    Sentry.capture(e);
                }

            }

            return this;
        }

    } //END CLASS

    /**
     * Reply listing users as flat objects. Unlike the other user lists, a missing or null "data"
     * is treated as an empty list rather than as a failure.
     */
    public static class AllPicksResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<UserData> users = new ArrayList<>();

        public AllPicksResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    if(object.has("data") && !object.isNull("data")){
                        for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                            users.add(new UserData().ParseObject(object.getJSONArray("data").getJSONObject(i)));
                        }
                    }

                }

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;
        }

    } //END CLASS

    /**
     * A city entry attached to a Place. country is read as an int here, while City keeps it as a
     * string.
     */
    public static class PlaceCity{

        public String city_name;
        public int id;
        public String lookup_value;
        public String postal_code;
        public int country;

        public PlaceCity ParseJSON(JSONObject object){

            try{

                city_name = object.getString("city_name");
                id = object.getInt("id");
                postal_code = object.getString("postal_code");
                lookup_value = object.getString("lookup_value");

                if(object.has("country") && !object.isNull("country")){
                    country = object.getInt("country");
                }else{
                    // A missing or null country becomes 2, so once parsing reaches this point,
                    // country is not left at 0.
                    country = 2;
                }

            }catch(Exception e){
                // The whole object is logged before the message, which shows which entry failed.
                Log.e(TAG, object.toString());
                Log.e(TAG, e.getMessage());
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * A city with optional coordinates. id, city_name and country are required, while lat and lng
     * stay 0 when they are sent as null or left out, because isNull covers both cases.
     */
    public static class City{

        public int id;
        public String city_name;
        public String country;
        public double lat = 0;
        public double lng = 0;

        public City ParseJSON(JSONObject object){

            try{

                id = object.getInt("id");
                city_name = object.getString("city_name");
                country = object.getString("country");

                if(!object.isNull("lat")){
                    lat = object.getDouble("lat");
                }

                if(!object.isNull("lng")){
                    lng = object.getDouble("lng");
                }

            }catch(Exception e){
                Sentry.capture(e);
                Log.e("DIP", "--------> "+e.getMessage());
            }

            return this;

        }

    }


    /**
     * A ride service entry with a display name, the "android" value and an image. A missing key is
     * only logged and leaves that field and the later ones null.
     */
    public static class TaxiService{

        public String name;
        public String android_package;
        public String image;

        public TaxiService ParseJSON(JSONObject object){

            try{

                name = object.getString("name");
                // The "android" key is stored in android_package.
                android_package = object.getString("android");
                image = object.getString("image");

            }catch (Exception e){
                Log.e(TAG, "TaxiService: "+e.getMessage());
            }

            return this;

        }

    }


    /**
     * Reply listing cities. Each element becomes a City, which catches its own errors, so an entry
     * with a bad field is still added.
     */
    public static class GetCitiesResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<City> cities = new ArrayList<>();

        public GetCitiesResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        cities.add(new City().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }
                }

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * Reply listing ride services. Its catch is empty, so a failure here is neither logged nor
     * sent to Sentry, and data keeps the entries read before it.
     */
    public static class TaxiServiceResponse{

        public SimpleResponse response = new SimpleResponse();
        public List<TaxiService> data = new ArrayList<>();

        public TaxiServiceResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        data.add(new TaxiService().ParseJSON(object.getJSONArray("data").getJSONObject(i)));
                    }
                }

            }catch (Exception e){

            }

            return this;

        }

    }

    /**
     * Holds only a city id read from "city_id". It stays 0 when the key is missing, and the error
     * is sent to Sentry.
     */
    public static class CityId{

        public int city_id = 0;

        public CityId ParseJSON(JSONObject object){

            try{

                city_id = object.getInt("city_id");

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;
        }

    }

    /**
     * Reply with the city id for a location. city_id stays 0 on an error status, when data is
     * missing or null, and on a parse failure, so 0 covers every case in which no id was read.
     */
    public static class GetCityByLatLngResponse{

        public SimpleResponse response = new SimpleResponse();
        public int city_id = 0;

        public GetCityByLatLngResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    if(object.has("data") && !object.isNull("data")){
                        city_id = object.getJSONObject("data").getInt("city_id");
                    }
                }

            }catch(Exception e){
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * A venue with its address, location, category, cities and status flags. The keys are read in
     * a fixed order and parsing stops at the first failure. The failure is logged without Sentry,
     * and fields later in the order keep their defaults.
     */
    public static class Place
    {

        public int id;
        public String name;
        public String address;
        public List<PlaceCity> city = new ArrayList<>();
        public String description;
        public String entry_fee;
        public String work_time = "";
        public String google_id;
        public String house_no;
        public String image;
        public double lat;
        public double lng;
        public String phone_number;
        public ValuePair place_category;
        public String rating;
        public String vat_id;
        public int count = 0;
        public boolean is_opened = false;
        public boolean is_favorite = false;
        public boolean has_price_list = false;

        public Place ParseJSON(JSONObject object)
        {

            try{

                address = object.getString("address");

                // city is guarded by has alone. Each element becomes a PlaceCity, and a JSON null
                // value throws here and ends the parse.
                if(object.has("city")){
                    for(int i = 0; i<=object.getJSONArray("city").length()-1; i++){
                        city.add(new PlaceCity().ParseJSON(object.getJSONArray("city").getJSONObject(i)));
                    }
                }

                description = object.getString("description");

                if(object.has("entry_fee") && !object.isNull("entry_fee")){
                    entry_fee = object.getString("entry_fee");
                }


                // The reply key is "worktime", and its value is stored in work_time, which stays
                // "" when the key is absent.
                if(object.has("worktime")){
                    work_time = object.getString("worktime");
                }

                google_id = object.getString("google_id");
                house_no = object.getString("house_no");
                id = object.getInt("id");
                name = object.getString("name");
                image = object.getString("image");
                lat = object.getDouble("lat");
                lng = object.getDouble("lng");
                phone_number = object.getString("phone_number");

                // A missing or null category becomes option 0 with the label "unknown", so
                // place_category is not null once parsing reaches this point.
                if(object.has("place_category") && !object.isNull("place_category")){
                    place_category = new ValuePair().ParseJSON(object.getJSONObject("place_category"));
                } else{
                    place_category = new ValuePair().Create("0", "unknown");
                }

                rating = object.getString("rating");
                vat_id = object.getString("vat_id");

                if(object.has("count")){
                    count = object.getInt("count");
                }

                if(object.has("is_opened")){
                    // true only when the value's string form is "1"; anything else, such as "0",
                    // gives false.
                    is_opened = object.getString("is_opened").equals("1")?true:false;
                }

                if(object.has("is_favorite") && !object.isNull("is_favorite")){
                    // is_favorite is read as a JSON boolean, unlike the neighbouring 0/1 flags, so
                    // a number sent here makes getBoolean throw.
                    is_favorite = object.getBoolean("is_favorite");
                }

                if(object.has("has_price_list") && !object.isNull("has_price_list")){
                    // Only 1 gives true; any other number gives false.
                    has_price_list = object.getInt("has_price_list") == 1 ? true : false;
                }

            }catch (Exception e){
                Log.e(TAG, "PlaceParser: "+e.getMessage());
            }

            return this;
        }

    } //END PLACE CLASS


    /**
     * Reply with one event, taken from the first element of the "data" array. event stays null on
     * an error status, a missing key or an empty array.
     */
    public static class EventDetails{

        public SimpleResponse response;
        public Event event;

        public EventDetails ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    if(object.has("data") && object.getJSONArray("data").length() != 0){
                        event = new Event().ParseJSON(object.getJSONArray("data").getJSONObject(0));
                    }
                }

            }catch(Exception e){
                Sentry.capture(e);
                Log.e("DIPError", e.getMessage());
            }

            return this;
        }

    }

    /**
     * Reply listing the people at a place as flat user objects parsed with UserData.ParseObject.
     * people stays empty on an error status.
     */
    public static class GetPeopleInPlaceResponse{

        public SimpleResponse response;
        public List<UserData> people = new ArrayList<>();

        public GetPeopleInPlaceResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    for(int i = 0; i<=object.getJSONArray("data").length()-1; i++){
                        people.add(new UserData().ParseObject(object.getJSONArray("data").getJSONObject(i)));
                    }

                }

            }catch (Exception e){
                Sentry.capture(e);
            }

            return this;

        }

    }

    /**
     * Reply with a list of places, plus the caller's current place and table ids and a logged-out
     * flag. place_id, table_id and user_logged_out are read from the top level next to "data",
     * while the places sit inside data.places.
     */
    public static class PlaceResponse{

        public SimpleResponse response;
        public List<Place> places = new ArrayList<>();
        public boolean user_logged_out = false;
        public int place_id = 0;
        public int table_id = 0;

        public PlaceResponse ParseJSON(JSONObject object)
        {

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    // isNull is true for a missing key too, so a missing or null "data" skips
                    // every field below, leaving the ids at 0 and user_logged_out false.
                    if(!object.isNull("data")){

                        if(object.has("place_id") && !object.isNull("place_id")){
                            place_id = object.getInt("place_id");
                        }

                        if(object.has("table_id") && !object.isNull("table_id")){
                            table_id = object.getInt("table_id");
                        }

                        for(int i = 0; i<=object.getJSONObject("data").getJSONArray("places").length()-1; i++){
                            places.add(new Place().ParseJSON(object.getJSONObject("data").getJSONArray("places").getJSONObject(i)));
                        }

                        // user_logged_out is read only when data is present and only after the
                        // places loop, so a failure in that loop leaves it false.
                        if(object.has("user_logged_out")){
                            user_logged_out = object.getBoolean("user_logged_out");
                        }

                    }

                }

            }catch (Exception e){
                Sentry.capture(e);
                // On failure, response is replaced with a fresh SimpleResponse instead of the
                // parsed one. places keeps whatever was added before the failure.
                response = new SimpleResponse();
            }

            return this;

        }



    }

    /**
     * Reply with one place as the "data" object. place stays null on an error status. A missing
     * data object lands in the catch, which, as in PlaceResponse, resets response to a fresh
     * SimpleResponse.
     */
    public static class PlaceDetailsResponse{

        public SimpleResponse response;
        public Place place;

        public PlaceDetailsResponse ParseJSON(JSONObject object)
        {

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    place = new Place().ParseJSON(object.getJSONObject("data"));
                }

            }catch (Exception e){
                response = new SimpleResponse();
                Sentry.capture(e);
                Log.e("DIP", "Place object: "+e.getMessage());
            }

            return this;
        }

    }

    /**
     * Combined reply with nearby places, the current request if there is one, and the active pick
     * id. places and request have no default and stay null unless the reply carries them, so
     * readers must check both.
     */
    public static class GetActiveRequestsAndNearbyPlacesResponse{

        public SimpleResponse response = new SimpleResponse();
        public CreateRequestResponse request;
        public List<Place> places;
        public int active_pick_id = 0;

        public GetActiveRequestsAndNearbyPlacesResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){

                    // isNull also covers a missing key, so places is created only when a places
                    // array is present. An empty array still gives an empty, non-null list.
                    if(!object.isNull("places")){
                        places = new ArrayList<>();

                        for(int i = 0; i<=object.getJSONArray("places").length()-1; i++){
                            places.add(new Place().ParseJSON(object.getJSONArray("places").getJSONObject(i)));
                        }

                    }

                    if(!object.isNull("request")){
                        // The request object has no status wrapper, so it goes through
                        // CreateRequestResponse.Create, which leaves that object's active flag
                        // false.
                        request = new CreateRequestResponse().Create(object.getJSONObject("request"));
                    }

                    if(!object.isNull("active")){
                        // A missing or null "active" gives 0; otherwise the number sent is kept.
                        active_pick_id = object.getInt("active");
                    } else{
                        active_pick_id = 0;
                    }

                }

            }catch(Exception e){
                Sentry.capture(e);
                Log.e("DIP", "Activeresponse: "+e.getMessage());
            }

            return this;

        }

    }


    /**
     * Reply to creating a user. The whole reply, status included, is passed to UserData.ParseJSON,
     * which expects the user under "data" and keeps the full text in user_json_string.
     */
    public static class CreateUserResponse{

        public SimpleResponse response;
        public UserData userData;

        public CreateUserResponse ParseJSON(JSONObject object){

            try{

                response = new SimpleResponse().ParseJSON(object);

                if(!response.error){
                    // userData stays null on an error status. UserData catches its own failures,
                    // so a successful status always produces a non-null userData.
                    userData = new UserData().ParseJSON(object);
                }

            }catch(Exception e){
                Sentry.capture(e);
            }

            return this;

        }

    } //END CLASS

}
