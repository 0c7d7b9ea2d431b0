// Stand-in for the app's server: its in-memory state, seeded from seed.json, and the replies to every endpoint.
package drinkpick.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {
    static final List<String> RAW = Arrays.asList("photo", "selfie", "selfie_requester");
    static final long PICK_TIMEOUT = 60_000;
    // UserData keys in the order the app reads them; the prefix says how each is built (see user()).
    static final String[] USER_KEYS = ("s:billing_address s:billing_city s:billing_country s:billing_name s:billing_postalcode"
            + " x:drinks x:cards e:direction e:request_date a:l_exercise v:exercise a:l_ethnicity a:l_smoking v:ethnicity v:smoking"
            + " i:l_age_from i:l_age_to a:l_body_type a:l_education a:l_eye_color v:l_gender:gender a:l_hair_color a:l_hair_length"
            + " i:l_height_from i:l_height_to a:l_profession a:l_relationship_status a:l_sexual_orientation a:l_total_appearance"
            + " i:l_weight_from i:l_weight_to t:personality t:places_travel t:music t:fashion t:people_affinity t:food t:art t:sport"
            + " t:movies t:other x:avatar x:last_city_id t:alcoholic t:non_alcoholic x:matched x:age x:current_place v:app_type"
            + " a:body_type v:education x:profile_percentage s:birthday s:email x:email_canonical x:email_subscribed v:eye_color"
            + " s:facebook_id v:gender s:google_id v:hair_color v:hair_length s:hash x:has_card i:height v:licence"
            + " s:licence_expiration_date s:nickname v:platform v:profession s:referral_code x:referral_registered"
            + " v:relationship_status v:sexual_orientation x:state v:total_appearance x:username x:username_canonical i:weight"
            + " i:accept_marketing_email i:accept_marketing_push s:user_photo e:is_drinking_buddy e:request_id").split(" ");
    static final String[] PROFILE_VP = {"gender", "sexual_orientation", "hair_color", "hair_length", "eye_color", "total_appearance",
            "relationship_status", "education", "profession", "ethnicity", "smoking", "exercise"};
    static final String[] L_LISTS = {"l_body_type:body_type", "l_hair_color:hair_color", "l_hair_length:hair_length", "l_eye_color:eye_color",
            "l_total_appearance:total_appearance", "l_sexual_orientation:sexual_orientation", "l_relationship_status:relationship_status",
            "l_education:education", "l_profession:profession", "l_ethnicity:ethnicity", "l_exercise:exercise", "l_smoking:smoking"};

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // A pick request: st is the codebook "state" id (9 new, 3 taking selfie, 4 accepted, 5 one yes, 6 chat open, 2 declined, 7 closed, 8 expired).
    static class Pick {
        int id, st = 9;
        String from, to, fromSelfie, toSelfie, decliner;
        boolean fromYes, toYes, told;
        long time = System.currentTimeMillis();
    }

    final String base;
    final JSONObject codebook, countries, pages, taxis, rates;
    final Map<Integer, JSONObject> cities = new LinkedHashMap<>(), places = new LinkedHashMap<>(), events = new LinkedHashMap<>(),
            tables = new LinkedHashMap<>(), items = new LinkedHashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, byte[]> photos = new LinkedHashMap<>();
    final List<JSONObject> buddies = new ArrayList<>(), messages = new ArrayList<>(), reservations = new ArrayList<>(), orders = new ArrayList<>();
    final List<String> chats = new ArrayList<>();
    final Map<Integer, Pick> picks = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    final Calendar today = Calendar.getInstance();
    int seq = 1000;

    Data(String seedText, String base) throws Exception {
        this.base = base;
        JSONObject seed = new JSONObject(seedText);
        codebook = seed.getJSONObject("codebook");
        countries = seed.getJSONObject("countries");
        pages = seed.getJSONObject("pages");
        taxis = seed.getJSONObject("taxis");
        rates = seed.getJSONObject("exchange_rates");
        for (JSONObject c : list(seed.getJSONArray("cities"))) cities.put(c.getInt("id"), c);
        for (JSONObject p : list(seed.getJSONArray("places"))) places.put(p.getInt("id"), p);
        for (JSONObject e : list(seed.getJSONArray("events"))) events.put(e.getInt("id"), e);
        for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getString("hash"), u.put("referral_code", u.getString("hash").substring(0, 8).toUpperCase()));
        JSONObject tl = seed.getJSONObject("tables"), pl = seed.getJSONObject("price_lists");
        for (Iterator<String> it = tl.keys(); it.hasNext(); ) {
            String place = it.next();
            for (JSONObject t : list(tl.getJSONArray(place))) tables.put(t.getInt("id"), t.put("place", Integer.parseInt(place)));
        }
        for (Iterator<String> it = pl.keys(); it.hasNext(); ) {
            String place = it.next();
            for (JSONObject i : list(pl.getJSONArray(place))) items.put(i.getInt("id"), i.put("place", Integer.parseInt(place)));
        }
    }

    synchronized byte[] photo(String name) { return photos.get(name); }

    synchronized Object call(String path, Map<String, String> f) throws Exception {
        try {
            if (path.startsWith("oapi/") && f.getOrDefault("client_id", "").isEmpty()) throw new Fail(100, "Unknown client");
            return route(path, f);
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            if (path.equals("api/get_chat_messages")) return new JSONArray();
            return new JSONObject().put("error", true).put("message", e instanceof Fail ? e.getMessage() : "Server error: " + e)
                    .put("error_code", e instanceof Fail ? ((Fail) e).code : 500);
        }
    }

    private Object route(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "oapi/get_codebook": return ok(codebook);
            case "oapi/create_user": return createUser(f);
            case "oapi/reset_password": {
                if (byEmail(f.get("username")) == null) throw new Fail(104, "No account uses this e-mail");
                return ok().put("message", "Password reset instructions were sent to " + f.get("username"));
            }
            case "oapi/social_login": {
                for (JSONObject u : users.values()) {
                    if (matchesId(u, "facebook_id", f.get("fid")) || matchesId(u, "google_id", f.get("gid")))
                        return ok(new JSONObject().put("user", user(u, u, null)).put("token", u.getString("hash")));
                }
                throw new Fail(105, "No account is linked to this login");
            }
            case "api/get_user_data": { JSONObject u = me(f); return ok(user(u, u, null)); }
            case "api/get_user_data_by_email": {
                JSONObject u = byEmail(f.get("username"));
                if (u == null || !u.getString("password").equals(f.get("password"))) throw new Fail(102, "Wrong e-mail or password");
                return ok(user(u, u, null));
            }
            case "api/set_player_id": me(f).put("player_id", f.getOrDefault("player_id", "")); return ok();
            case "api/delete_account": deleteUser(me(f).getString("hash")); return ok();
            case "api/activate_account": me(f).put("state", 1); return ok();
            case "api/deactivate_account": me(f).put("state", 10); return ok();
            case "api/set_personal_data": return setPersonal(me(f), f);
            case "api/set_profile_data_screen_2": {
                JSONObject u = me(f);
                u.put("l_gender", code("gender", num(f, "l_gender")));
                for (String k : new String[]{"l_age_from", "l_age_to", "l_height_from", "l_height_to", "l_weight_from", "l_weight_to"}) u.put(k, num(f, k));
                for (String l : L_LISTS) u.put(l.split(":")[0], csv(f, l.split(":")[0], l.split(":")[1], true));
                return ok(user(u, u, null));
            }
            case "api/set_profile_data_screen_3": {
                JSONObject u = me(f);
                for (String k : new String[]{"alcoholic", "non_alcoholic"}) u.put(k, csv(f, k, k, false));
                return ok(user(u, u, null));
            }
            case "api/set_profile_data_screen_4": {
                JSONObject u = me(f);
                for (String k : new String[]{"music", "fashion", "food", "art", "sport", "movies"}) u.put(k, csv(f, k, k, false));
                return ok(user(u, u, null));
            }
            case "api/set_user_photo": {
                JSONObject u = me(f);
                u.put("user_photo", store(f.get("photo"))).put("avatar", -1);
                return ok().put("data", u.getString("user_photo"));
            }
            case "api/set_billing_data": {
                JSONObject u = me(f);
                for (String k : new String[]{"billing_name", "billing_address", "billing_city", "billing_postalcode", "billing_country"})
                    u.put(k, f.getOrDefault(k, ""));
                return ok(user(u, u, null));
            }
            case "api/set_licence_type": return setLicence(me(f), num(f, "licence"));
            case "api/set_app_type": {
                JSONObject u = me(f);
                u.put("app_type", code("app_type", num(f, "app_type")));
                return ok(user(u, u, null));
            }
            case "api/delete_card": case "api/set_default_card": {
                JSONObject u = me(f);
                JSONArray cards = u.optJSONArray("cards"), kept = new JSONArray();
                boolean found = false, delete = path.equals("api/delete_card");
                for (JSONObject c : list(cards)) {
                    boolean hit = c.getInt("id") == num(f, "card_id");
                    found |= hit;
                    if (!delete) c.put("default_card", hit ? 1 : 0);
                    if (!(delete && hit)) kept.put(c);
                }
                if (!found) throw new Fail(404, "Card not found");
                if (delete && kept.length() > 0 && !list(kept).stream().anyMatch(c -> c.optInt("default_card") == 1))
                    kept.getJSONObject(0).put("default_card", 1);
                u.put("cards", kept);
                return delete ? ok(user(u, u, null)) : ok();
            }
            case "api/get_page": {
                String page = f.getOrDefault("page", "");
                me(f);
                if (!pages.has(page)) throw new Fail(404, "Page not found");
                return ok(pages.getJSONObject(page));
            }
            case "api/get_cities_list": {
                me(f);
                JSONArray a = new JSONArray();
                for (JSONObject c : cities.values()) a.put(city(c));
                return ok(a);
            }
            case "api/get_city_by_coordinate": {
                me(f);
                JSONObject near = null;
                for (JSONObject c : cities.values()) {
                    double d = dist(c, dbl(f, "lat"), dbl(f, "lng"));
                    if (d < 50 && (near == null || d < dist(near, dbl(f, "lat"), dbl(f, "lng")))) near = c;
                }
                if (near == null) throw new Fail(300, "No city is served near this position");
                return ok(new JSONObject().put("city_id", near.getInt("id")));
            }
            case "api/set_current_city": {
                JSONObject u = me(f), c = cities.get(num(f, "city_id"));
                if (c == null) throw new Fail(301, "Unknown city");
                u.put("city", c.getInt("id"));
                return ok(city(c));
            }
            case "api/get_taxi_list": {
                JSONArray a = taxis.optJSONArray(f.getOrDefault("country", ""));
                return ok(a == null ? new JSONArray() : a);
            }
            case "api/search_places": {
                String q = f.getOrDefault("query", "").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : places.values()) if (!q.isEmpty() && p.getString("name").toLowerCase().contains(q)) found.add(p);
                return placeList(found, dbl(f, "lat"), dbl(f, "lng"), null, false);
            }
            case "api/get_places_by_coordinates": return placesAround(f);
            case "api/get_place_details": return ok(place(placeOf(f, "place"), users.get(f.get("hash"))));
            case "api/toggle_user_favorite_place": {
                JSONObject u = me(f);
                int id = placeOf(f, "place_id").getInt("id");
                JSONArray fav = new JSONArray();
                boolean had = false;
                for (int i = 0; i < arr(u, "favorites").length(); i++) {
                    if (arr(u, "favorites").getInt(i) == id) had = true;
                    else fav.put(arr(u, "favorites").getInt(i));
                }
                u.put("favorites", had ? fav : fav.put(id));
                return ok();
            }
            case "api/check_id_user_near_place": {
                me(f);
                if (dist(placeOf(f, "place"), dbl(f, "lat"), dbl(f, "lng")) > 0.3) throw new Fail(400, "You are too far away from this place");
                return ok();
            }
            case "api/set_user_in_place": {
                JSONObject u = me(f), p = placeOf(f, "place");
                u.put("place", p.getInt("id"));
                return ok().put("is_owner", u.getString("hash").equals(p.optString("owner")));
            }
            case "api/remove_user_from_place": {
                JSONObject u = me(f);
                u.remove("place");
                return ok();
            }
            case "api/get_users_in_place": {
                JSONObject p = placeOf(f, "place"), viewer = users.get(f.get("hash"));
                JSONArray a = new JSONArray();
                for (JSONObject u : users.values())
                    if (u.optInt("place") == p.getInt("id") && u != viewer) a.put(user(u, viewer, buddyFlag(viewer, u)));
                return ok(a);
            }
            case "api/get_events_for_city": return eventList(me(f), num(f, "city_id"), 0, f);
            case "api/get_events_for_place": return eventList(users.get(f.get("hash")), 0, placeOf(f, "place").getInt("id"), f);
            case "api/get_events_details": {
                JSONObject e = events.get(num(f, "id"));
                if (e == null) throw new Fail(404, "Event not found");
                return ok(new JSONArray().put(event(e, users.get(f.get("hash")))));
            }
            case "api/event_check_in": case "api/event_check_out": {
                JSONObject u = me(f), e = events.get(num(f, "event_id"));
                if (e == null) throw new Fail(404, "Event not found");
                boolean in = contains(arr(u, "events"), e.getInt("id")), checkIn = path.endsWith("in");
                if (checkIn && in) throw new Fail(410, "You are already checked in to this event");
                if (!checkIn && !in) throw new Fail(411, "You are not checked in to this event");
                if (checkIn && e.getInt("day") != 0) throw new Fail(412, "Check-in opens on the day of the event");
                if (checkIn) arr(u, "events").put(e.getInt("id"));
                else u.put("events", without(arr(u, "events"), e.getInt("id")));
                return ok().put("message", (checkIn ? "You are checked in to " : "You are checked out of ") + e.getString("name"));
            }
            case "api/get_place_price_list": {
                int place = placeOf(f, "place").getInt("id");
                JSONArray a = new JSONArray();
                for (JSONObject i : items.values()) if (i.getInt("place") == place) a.put(item(i));
                return ok(a);
            }
            case "api/get_tables_for_place": me(f); return tableList(placeOf(f, "place_id").getInt("id"));
            case "api/get_tables_for_my_current_place": {
                JSONObject u = me(f);
                if (u.optInt("place") == 0) throw new Fail(401, "Check in to a place first");
                return tableList(u.getInt("place"));
            }
            case "api/make_table_reservation": {
                JSONObject u = me(f), t = tables.get(num(f, "table_id"));
                if (t == null) throw new Fail(420, "Choose a table");
                Date from = time(f, "reservation_from"), to = time(f, "reservation_to");
                if (from == null || to == null) throw new Fail(421, "Enter the reservation time as dd.mm.yyyy hh:mm");
                if (!to.after(from)) throw new Fail(422, "The reservation must end after it starts");
                reservations.add(new JSONObject().put("id", ++seq).put("user", u.getString("hash")).put("table", t.getInt("id"))
                        .put("from", f.get("reservation_from")).put("to", f.get("reservation_to")).put("confirmed", 0));
                return ok().put("id", seq);
            }
            case "api/get_active_reservations": {
                String h = me(f).getString("hash");
                JSONArray a = new JSONArray();
                for (JSONObject r : reservations) if (r.getString("user").equals(h)) a.put(reservation(r));
                return ok(a);
            }
            case "api/cancel_table_reservation": reservations.remove(own(reservations, num(f, "reservation_id"), me(f), false)); return ok();
            case "api/bartender_get_active_reservations": {
                JSONObject u = waiter(f);
                JSONArray a = new JSONArray();
                for (JSONObject r : reservations) if (owns(u, r)) a.put(reservation(r));
                return ok(a);
            }
            case "api/bartender_table_confirm": {
                JSONObject r = own(reservations, num(f, "reservation_id"), waiter(f), true);
                if (r.getInt("confirmed") == 1) throw new Fail(422, "The reservation is already confirmed");
                r.put("confirmed", 1);
                return ok();
            }
            case "api/bartender_table_decline": reservations.remove(own(reservations, num(f, "reservation_id"), waiter(f), true)); return ok();
            case "api/make_order": {
                JSONObject u = me(f), t = tables.get(num(f, "table_id")), i = items.get(num(f, "order_item_id"));
                if (t == null) throw new Fail(420, "Choose a table first");
                if (i == null || i.getInt("place") != t.getInt("place")) throw new Fail(423, "This item is not on the place's price list");
                if (num(f, "amount") < 1) throw new Fail(424, "Choose an amount");
                orders.add(new JSONObject().put("id", ++seq).put("user", u.getString("hash")).put("table", t.getInt("id"))
                        .put("item", i.getInt("id")).put("amount", num(f, "amount")));
                return ok().put("id", seq);
            }
            case "api/get_active_orders": {
                String h = me(f).getString("hash");
                JSONArray a = new JSONArray();
                for (JSONObject o : orders) if (o.getString("user").equals(h)) a.put(order(o, false));
                return ok(a);
            }
            case "api/cancel_order": orders.remove(own(orders, num(f, "order_id"), me(f), false)); return ok();
            case "api/bartender_get_active_orders": {
                JSONObject u = waiter(f);
                JSONArray a = new JSONArray();
                for (JSONObject o : orders) if (owns(u, o)) a.put(order(o, true));
                return ok(a);
            }
            case "api/bartender_complete_order": case "api/bartender_decline_order":
                orders.remove(own(orders, num(f, "order_id"), waiter(f), true));
                return ok();
            case "api/search_users": {
                JSONObject me = me(f);
                String q = f.getOrDefault("name", "").trim().toLowerCase();
                JSONArray a = new JSONArray();
                for (JSONObject u : users.values())
                    if (u != me && !q.isEmpty() && u.getString("nickname").toLowerCase().contains(q)) a.put(user(u, me, buddyFlag(me, u)));
                return ok(a);
            }
            case "api/send_drinking_buddy_request": {
                JSONObject me = me(f), friend = other(f, "friend_hash", me);
                for (JSONObject b : buddies)
                    if (pair(b, me, friend)) throw new Fail(430, b.getInt("accepted") == 1 ? "You are already drinking buddies" : "A request is already pending");
                buddies.add(new JSONObject().put("id", ++seq).put("from", me.getString("hash")).put("to", friend.getString("hash"))
                        .put("accepted", 0).put("date", now("yyyy-MM-dd HH:mm")));
                return buddyList(me, 0, true);
            }
            case "api/send_drinking_buddy_response": {
                JSONObject me = me(f);
                for (JSONObject b : buddies) {
                    if (b.getInt("id") == num(f, "request_id") && b.getString("to").equals(me.getString("hash")) && b.getInt("accepted") == 0) {
                        if ("true".equals(f.get("response")) || "1".equals(f.get("response"))) b.put("accepted", 1).put("date", now("yyyy-MM-dd HH:mm"));
                        else buddies.remove(b);
                        return ok();
                    }
                }
                throw new Fail(404, "Buddy request not found");
            }
            case "api/get_sent_pending_requests": return buddyList(me(f), 0, true);
            case "api/get_received_pending_requests": return buddyList(me(f), 0, false);
            case "api/get_drinking_buddies": return buddyList(me(f), 1, null);
            case "api/remove_drinking_buddy": {
                JSONObject me = me(f), friend = other(f, "friend_hash", me);
                if (!buddies.removeIf(b -> pair(b, me, friend) && b.optInt("accepted") == 1)) throw new Fail(431, "This user is not your drinking buddy");
                return buddyList(me, 1, null);
            }
            case "api/initiate_drinking_buddy_chat": {
                JSONObject me = users.get(f.get("hash_requester"));
                if (me == null) throw new Fail(101, "Unknown user");
                JSONObject to = other(f, "hash_receiver", me);
                if (!chatAllowed(me.getString("hash"), to.getString("hash"))) chats.add(key(me.getString("hash"), to.getString("hash")));
                return ok();
            }
            case "api/send_chat_message": {
                JSONObject me = users.get(f.get("user_from_hash"));
                if (me == null) throw new Fail(101, "Unknown user");
                JSONObject to = other(f, "user_to_hash", me);
                if (!chatAllowed(me.getString("hash"), to.getString("hash"))) throw new Fail(440, "You have no chat with this user");
                if (f.getOrDefault("message", "").trim().isEmpty()) throw new Fail(441, "The message is empty");
                JSONObject m = new JSONObject().put("id", ++seq).put("user_from_hash", me.getString("hash")).put("user_to_hash", to.getString("hash"))
                        .put("message", f.get("message")).put("created", now("yyyy-MM-dd HH:mm:ss"));
                messages.add(m);
                return ok().put("id", m.getInt("id")).put("created", m.getString("created"));
            }
            case "api/get_chat_messages": {
                String a = f.getOrDefault("user_from_hash", ""), b = f.getOrDefault("user_to_hash", "");
                List<JSONObject> both = new ArrayList<>();
                for (JSONObject m : messages) if (key(m.getString("user_from_hash"), m.getString("user_to_hash")).equals(key(a, b))) both.add(m);
                int from = Math.min(Math.max(num(f, "offset"), 0), both.size()), limit = f.containsKey("limit") ? num(f, "limit") : 100;
                return new JSONArray(both.subList(from, Math.min(both.size(), from + Math.max(limit, 0))));
            }
            case "api/create_request": {
                JSONObject me = users.get(f.get("hash_requester"));
                if (me == null) throw new Fail(101, "Unknown user");
                JSONObject to = other(f, "hash_receiver", me);
                if (to.optInt("app_type") != 2) throw new Fail(450, to.getString("nickname") + " is not in pick mode");
                for (Pick p : picks.values())
                    if (live(p) && key(p.from, p.to).equals(key(me.getString("hash"), to.getString("hash")))) throw new Fail(451, "A request with this user is still open");
                Pick p = new Pick();
                p.id = ++seq;
                p.from = me.getString("hash");
                p.to = to.getString("hash");
                p.fromSelfie = store(f.get("selfie_requester"));
                picks.put(p.id, p);
                return ok(pick(p, me));
            }
            case "api/get_request_by_id": case "api/get_request_data": {
                JSONObject me = me(f);
                Pick p = pickOf(f, me, path.endsWith("by_id") ? "request" : "id");
                if (p.st == 2 && !p.told && !me.getString("hash").equals(p.decliner)) p.told = true;
                else if (!live(p)) throw new Fail(806, "The request is over");
                return ok(pick(p, me));
            }
            case "api/get_received_requests_for_user": {
                JSONObject me = me(f);
                Pick last = incoming(me);
                return ok().put("data", last == null ? JSONObject.NULL : pick(last, me));
            }
            case "api/taking_selfie": case "api/send_response": return answer(me(f), f, path.endsWith("selfie") ? 3 : num(f, "response"));
            case "api/send_selfie": {
                JSONObject me = me(f);
                Pick p = pickOf(f, me, "request");
                if (!live(p)) throw new Fail(806, "The request is over");
                if (!p.to.equals(me.getString("hash")) || p.st != 3) throw new Fail(452, "No selfie is expected for this request");
                p.toSelfie = store(f.get("selfie"));
                p.st = 4;
                return ok();
            }
            case "api/close_chat": {
                Pick p = picks.get(num(f, "request"));
                if (p == null) throw new Fail(404, "Request not found");
                if (p.st != 8) p.st = 7;
                return ok();
            }
            case "api/get_active_requests_and_nearby_places": {
                JSONObject me = me(f);
                JSONArray near = new JSONArray();
                for (JSONObject p : places.values()) if (dist(p, dbl(f, "lat"), dbl(f, "lng")) <= 1) near.put(place(p, me));
                Pick in = incoming(me);
                int active = 0;
                for (Pick p : picks.values()) if (p.st == 6 && (p.from.equals(me.getString("hash")) || p.to.equals(me.getString("hash")))) active = p.id;
                return ok().put("places", near).put("request", in == null ? JSONObject.NULL : pick(in, me)).put("active", active);
            }
            case "api/get_requests": {
                JSONObject me = me(f);
                String h = me.getString("hash");
                JSONArray a = new JSONArray();
                List<Pick> all = new ArrayList<>(picks.values());
                for (int i = all.size() - 1; i >= 0; i--) {
                    Pick p = all.get(i);
                    live(p);
                    boolean out = p.from.equals(h);
                    if (!out && !p.to.equals(h) || users.get(out ? p.to : p.from) == null) continue;
                    a.put(user(users.get(out ? p.to : p.from), me, new JSONObject().put("direction", out ? 2 : p.st == 8 ? 3 : 1)
                            .put("request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.time))).put("request_id", p.id)));
                }
                return ok(a);
            }
            default: return null;
        }
    }

    private JSONObject createUser(Map<String, String> f) throws Exception {
        String email = f.getOrDefault("email", "").trim(), nick = f.getOrDefault("nickname", "").trim();
        if (email.isEmpty() || !email.contains("@")) throw new Fail(103, "Enter a valid e-mail");
        if (f.getOrDefault("password", "").isEmpty()) throw new Fail(103, "Enter a password");
        if (nick.isEmpty()) throw new Fail(103, "Enter a nickname");
        if (byEmail(email) != null) throw new Fail(106, "This e-mail is already registered");
        String hash = token(32);
        JSONObject u = new JSONObject().put("hash", hash).put("password", f.get("password")).put("email", email).put("nickname", nick)
                .put("gender", code("gender", num(f, "gender"))).put("platform", code("platform", num(f, "platform")))
                .put("facebook_id", f.getOrDefault("fid", "")).put("google_id", f.getOrDefault("gid", "")).put("avatar", 1)
                .put("accept_marketing_email", num(f, "accept_marketing_email")).put("accept_marketing_push", num(f, "accept_marketing_push"))
                .put("referral_code", hash.substring(0, 8).toUpperCase());
        users.put(hash, u);
        return ok(user(u, u, null));
    }

    private JSONObject setPersonal(JSONObject u, Map<String, String> f) throws Exception {
        String email = f.getOrDefault("email", "").trim(), nick = f.getOrDefault("nickname", "").trim();
        if (nick.isEmpty()) throw new Fail(103, "Enter a nickname");
        if (email.isEmpty() || !email.contains("@")) throw new Fail(103, "Enter a valid e-mail");
        JSONObject other = byEmail(email);
        if (other != null && other != u) throw new Fail(106, "This e-mail is already registered");
        for (String k : PROFILE_VP) u.put(k, code(k, num(f, k)));
        u.put("nickname", nick).put("email", email).put("birthday", f.getOrDefault("birthday", "")).put("height", num(f, "height"))
                .put("weight", num(f, "weight")).put("body_type", csv(f, "body_type", "body_type", true)).put("avatar", num(f, "avatar"))
                .put("accept_marketing_email", num(f, "accept_marketing_email")).put("accept_marketing_push", num(f, "accept_marketing_push"));
        return ok(user(u, u, null));
    }

    private JSONObject setLicence(JSONObject u, int licence) throws Exception {
        // No payment can be taken here, so billing answers unpaid: premium is refused to everyone.
        if (licence == 2) throw new Fail(460, "The premium plan can't be paid for here");
        code("licence", licence);
        if (licence == 0) throw new Fail(461, "Choose a plan");
        u.put("licence", licence).put("licence_expiration_date", "");
        return ok();
    }

    private void deleteUser(String h) {
        users.remove(h);
        buddies.removeIf(b -> b.optString("from").equals(h) || b.optString("to").equals(h));
        reservations.removeIf(r -> r.optString("user").equals(h));
        orders.removeIf(o -> o.optString("user").equals(h));
        for (Pick p : picks.values()) if ((p.from.equals(h) || p.to.equals(h)) && p.st != 8) p.st = 7;
    }

    // The pick answers: 3 receiver takes a selfie, 2 decline (either side), 5 yes after the selfies (6 once both said yes).
    private JSONObject answer(JSONObject me, Map<String, String> f, int response) throws Exception {
        Pick p = pickOf(f, me, "request");
        if (!live(p)) throw new Fail(806, "The request is over");
        boolean receiver = p.to.equals(me.getString("hash"));
        if (response == 3 && receiver && p.st == 9) p.st = 3;
        else if (response == 2 && p.st != 6) {
            p.st = 2;
            p.decliner = me.getString("hash");
        } else if (response == 5 && (p.st == 4 || p.st == 5)) {
            if (receiver) p.toYes = true;
            else p.fromYes = true;
            p.st = p.toYes && p.fromYes ? 6 : 5;
        } else throw new Fail(453, "This answer does not fit the request's state");
        return ok(pick(p, me));
    }

    private boolean live(Pick p) {
        if ((p.st == 9 || p.st == 3) && System.currentTimeMillis() - p.time > PICK_TIMEOUT) p.st = 8;
        return p.st != 2 && p.st != 7 && p.st != 8;
    }

    private Pick incoming(JSONObject me) {
        Pick last = null;
        for (Pick p : picks.values()) if (p.to.equals(me.optString("hash")) && live(p) && p.st == 9) last = p;
        return last;
    }

    private Pick pickOf(Map<String, String> f, JSONObject me, String key) throws Fail {
        Pick p = picks.get(num(f, key));
        if (p == null || !p.from.equals(me.optString("hash")) && !p.to.equals(me.optString("hash"))) throw new Fail(805, "Request not found");
        return p;
    }

    private JSONObject pick(Pick p, JSONObject viewer) throws Exception {
        return new JSONObject().put("id", p.id).put("state", vp("state", p.st))
                .put("user_receiver", new JSONArray().put(user(users.get(p.to), viewer, null)))
                .put("user_receiver_selfie", p.toSelfie == null ? JSONObject.NULL : p.toSelfie)
                .put("user_requester", new JSONArray().put(user(users.get(p.from), viewer, null)))
                .put("user_requester_selfie", p.fromSelfie == null ? JSONObject.NULL : p.fromSelfie);
    }

    private String store(String raw) throws Exception {
        byte[] img;
        try {
            String v = raw == null ? "" : raw.contains("%") ? URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8") : raw;
            img = java.util.Base64.getDecoder().decode(v.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) throw new Fail(470, "The image could not be read");
        String name = token(16) + ".jpg";
        photos.put(name, img);
        return base + "Documents/Photo/" + name;
    }

    private JSONObject placesAround(Map<String, String> f) throws Exception {
        JSONObject u = users.get(f.get("hash"));
        double lat = dbl(f, "lat"), lng = dbl(f, "lng"), radius = 8 * 40075 / Math.pow(2, dbl(f, "map_zoom"));
        List<String> cats = Arrays.asList(f.getOrDefault("categories", "").split(",")), music = Arrays.asList(f.getOrDefault("music_types", "").split(","));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : places.values()) {
            if (dist(p, lat, lng) > radius || f.containsKey("categories") && !cats.contains(String.valueOf(p.getInt("category")))) continue;
            if (f.containsKey("music_types") && !anyIn(p.getJSONArray("music"), music)) continue;
            if ("1".equals(f.get("show_favorites")) && (u == null || !contains(arr(u, "favorites"), p.getInt("id")))) continue;
            if ("1".equals(f.get("show_green_places")) && count(p) == 0) continue;
            found.add(p);
        }
        return placeList(found, lat, lng, u, true);
    }

    private JSONObject placeList(List<JSONObject> found, double lat, double lng, JSONObject u, boolean map) throws Exception {
        if (lat != 0 || lng != 0) found.sort((a, b) -> Double.compare(dist(a, lat, lng), dist(b, lat, lng)));
        JSONArray a = new JSONArray();
        for (JSONObject p : found) a.put(place(p, u));
        JSONObject o = ok();
        if (u != null && u.optInt("place") != 0) {
            o.put("place_id", u.getInt("place"));
            for (JSONObject r : reservations)
                if (r.getString("user").equals(u.getString("hash")) && r.getInt("confirmed") == 1 && tables.get(r.getInt("table")).getInt("place") == u.getInt("place"))
                    o.put("table_id", r.getInt("table"));
        }
        o.put("data", new JSONObject().put("places", a));
        return map ? o.put("user_logged_out", u == null) : o;
    }

    private JSONObject eventList(JSONObject viewer, int city, int place, Map<String, String> f) throws Exception {
        String from = ymd(f.get("from_date")), to = ymd(f.get("to_date")), first = ymd(date(0));
        List<String> music = Arrays.asList(f.getOrDefault("music_types", "").split(","));
        JSONArray a = new JSONArray();
        for (JSONObject e : events.values()) {
            String day = ymd(date(e.getInt("day")));
            if (city != 0 && places.get(e.getInt("place")).getInt("city") != city || place != 0 && e.getInt("place") != place) continue;
            if (day.compareTo(from == null || from.compareTo(first) < 0 ? first : from) < 0 || to != null && day.compareTo(to) > 0) continue;
            if (f.containsKey("music_types") && !anyIn(e.getJSONArray("music"), music)) continue;
            a.put(event(e, viewer));
        }
        return ok(a);
    }

    private JSONObject buddyList(JSONObject me, int accepted, Boolean sent) throws Exception {
        String h = me.getString("hash");
        JSONArray a = new JSONArray();
        for (JSONObject b : buddies) {
            boolean mine = b.getString("from").equals(h);
            if (b.getInt("accepted") != accepted || !mine && !b.getString("to").equals(h) || sent != null && sent != mine) continue;
            JSONObject friend = users.get(mine ? b.getString("to") : b.getString("from"));
            a.put(user(friend, me, new JSONObject().put("request_date", b.getString("date")).put("is_drinking_buddy", accepted).put("request_id", b.getInt("id"))));
        }
        return ok(a);
    }

    private JSONObject buddyFlag(JSONObject me, JSONObject u) throws Exception {
        JSONObject x = new JSONObject().put("is_drinking_buddy", 0);
        if (me != null) for (JSONObject b : buddies) if (pair(b, me, u)) x.put("is_drinking_buddy", b.getInt("accepted")).put("request_id", b.getInt("id"));
        return x;
    }

    private boolean pair(JSONObject b, JSONObject x, JSONObject y) {
        return key(b.optString("from"), b.optString("to")).equals(key(x.optString("hash"), y.optString("hash")));
    }

    private boolean chatAllowed(String a, String b) {
        if (chats.contains(key(a, b))) return true;
        for (JSONObject x : buddies) if (x.optInt("accepted") == 1 && key(x.optString("from"), x.optString("to")).equals(key(a, b))) return true;
        for (Pick p : picks.values()) if (p.st == 6 && key(p.from, p.to).equals(key(a, b))) return true;
        return false;
    }

    private JSONObject waiter(Map<String, String> f) throws Exception {
        JSONObject u = me(f);
        for (JSONObject p : places.values()) if (u.getString("hash").equals(p.optString("owner"))) return u;
        throw new Fail(480, "You are not a waiter at any place");
    }

    private boolean owns(JSONObject waiter, JSONObject row) {
        return waiter.optString("hash").equals(places.get(tables.get(row.optInt("table")).optInt("place")).optString("owner"));
    }

    // A reservation or order by id that belongs to the user (or, for the waiter, to one of the waiter's places).
    private JSONObject own(List<JSONObject> rows, int id, JSONObject u, boolean asWaiter) throws Fail {
        for (JSONObject r : rows)
            if (r.optInt("id") == id && (asWaiter ? owns(u, r) : r.optString("user").equals(u.optString("hash")))) return r;
        throw new Fail(404, "Not found");
    }

    private JSONObject tableList(int place) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : tables.values())
            if (t.getInt("place") == place)
                a.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("type_id", t.getInt("type_id")).put("people_count", t.getInt("people_count")));
        return ok(a);
    }

    private JSONObject reservation(JSONObject r) throws Exception {
        JSONObject t = tables.get(r.getInt("table"));
        return new JSONObject().put("id", r.getInt("id")).put("place_table_id", t.getInt("id")).put("name", t.getString("name"))
                .put("reservation_from", r.getString("from")).put("reservation_to", r.getString("to"))
                .put("place_name", places.get(t.getInt("place")).getString("name")).put("confirmed", r.getInt("confirmed"));
    }

    private JSONObject order(JSONObject o, boolean waiter) throws Exception {
        JSONObject x = new JSONObject().put("id", o.getInt("id")).put("place_table_id", o.getInt("table")).put("order_item", item(items.get(o.getInt("item"))));
        if (waiter) x.put("name", tables.get(o.getInt("table")).getString("name"));
        return x.put("amount", o.getInt("amount"));
    }

    private JSONObject item(JSONObject i) throws Exception {
        return new JSONObject().put("id", i.getInt("id")).put("itemGroup", i.getString("itemGroup")).put("item", i.getString("item"))
                .put("price", i.getDouble("price")).put("currency", "EUR").put("alt_currency", alt(String.valueOf(i.getDouble("price")), "EUR"));
    }

    private JSONObject place(JSONObject p, JSONObject viewer) throws Exception {
        JSONObject c = cities.get(p.getInt("city"));
        int id = p.getInt("id");
        boolean priced = false;
        for (JSONObject i : items.values()) priced |= i.getInt("place") == id;
        return new JSONObject().put("address", p.getString("address"))
                .put("city", new JSONArray().put(new JSONObject().put("city_name", c.getString("city_name")).put("id", c.getInt("id"))
                        .put("postal_code", c.getString("postal_code")).put("lookup_value", c.getString("lookup_value")).put("country", c.getInt("country"))))
                .put("description", p.getString("description")).put("entry_fee", p.optString("entry_fee")).put("worktime", p.optString("worktime"))
                .put("google_id", "place-" + id).put("house_no", p.getString("house_no")).put("id", id).put("name", p.getString("name"))
                .put("image", p.getString("image")).put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")).put("phone_number", p.getString("phone"))
                .put("place_category", vp("place_category", p.getInt("category"))).put("rating", p.getString("rating"))
                .put("vat_id", String.format("HR%011d", id)).put("count", count(p)).put("is_opened", p.getInt("open"))
                .put("is_favorite", viewer != null && contains(arr(viewer, "favorites"), id)).put("has_price_list", priced ? 1 : 0);
    }

    private int count(JSONObject p) {
        int n = 0;
        for (JSONObject u : users.values()) if (u.optInt("place") == p.optInt("id")) n++;
        return n;
    }

    private JSONObject event(JSONObject e, JSONObject viewer) throws Exception {
        String day = date(e.getInt("day")), from = e.getString("from"), to = e.getString("to");
        JSONArray music = new JSONArray();
        for (int i = 0; i < e.getJSONArray("music").length(); i++) {
            String label = codebook.getJSONObject("music_types").getString(e.getJSONArray("music").getString(i));
            music.put(new JSONObject().put("id", e.getJSONArray("music").getInt(i)).put("name", label).put("lookup_name", label.toLowerCase().replace(' ', '_')));
        }
        return new JSONObject().put("description", e.getString("description")).put("entry_fee", e.getString("entry_fee"))
                .put("event_from", day + " " + from).put("event_to", date(e.getInt("day") + (to.compareTo(from) <= 0 ? 1 : 0)) + " " + to)
                .put("image_small", e.getString("image")).put("image_large", e.getString("image")).put("id", e.getInt("id"))
                .put("music_type", music).put("name", e.getString("name")).put("event_from_date", day).put("event_from_time", from)
                .put("place", new JSONArray().put(place(places.get(e.getInt("place")), viewer)))
                .put("user_checked_in", viewer != null && contains(arr(viewer, "events"), e.getInt("id")) ? 1 : 0)
                .put("allow_check_in", e.getInt("day") == 0 ? 1 : 0).put("alt_currency", alt(e.getString("entry_fee"), e.getString("currency")))
                .put("currency", e.getString("currency"));
    }

    // A price converted by the seed's exchange rate of its currency; null (key left out) without one.
    JSONObject alt(String price, String currency) throws Exception {
        JSONObject r = rates.optJSONObject(currency);
        return r == null ? null : new JSONObject().put("price", String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(price) * r.getDouble("rate")))
                .put("currency", r.getString("currency")).put("exchange_rate", r.getString("rate"));
    }

    private JSONObject city(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.getInt("id")).put("city_name", c.getString("city_name"))
                .put("country", countries.getString(c.getString("country"))).put("lat", c.getDouble("lat")).put("lng", c.getDouble("lng"));
    }

    // UserData with every key the app reads, in its read order. Billing data and cards only go to the user; extra holds list-only keys.
    JSONObject user(JSONObject u, JSONObject viewer, JSONObject extra) throws Exception {
        JSONObject o = new JSONObject();
        for (String spec : USER_KEYS) {
            String[] s = spec.split(":");
            String k = s[1];
            switch (s[0]) {
                case "s": o.put(k, k.startsWith("billing") && viewer != u ? "" : u.optString(k, "")); break;
                case "i": o.put(k, u.optInt(k)); break;
                case "a": case "t": o.put(k, arr(u, k)); break;
                case "v": o.put(k, vp(s.length > 2 ? s[2] : k, u.optInt(k))); break;
                case "e": if (extra != null && extra.has(k)) o.put(k, extra.get(k)); break;
                default: o.put(k, computed(k, u, viewer));
            }
        }
        return o;
    }

    private Object computed(String k, JSONObject u, JSONObject viewer) throws Exception {
        switch (k) {
            case "drinks": {
                List<String> names = new ArrayList<>();
                for (String t : new String[]{"alcoholic", "non_alcoholic"})
                    for (int i = 0; i < arr(u, t).length(); i++) names.add(codebook.getJSONObject(t).optString(arr(u, t).getString(i)));
                return String.join(", ", names);
            }
            case "cards": return viewer == u ? arr(u, "cards") : new JSONArray();
            case "avatar": return u.optInt("avatar", 1);
            case "last_city_id": {
                JSONObject c = cities.get(u.optInt("city"));
                return c == null ? JSONObject.NULL : new JSONArray().put(new JSONObject().put("city_name", c.getString("city_name")).put("id", c.getInt("id"))
                        .put("lat", c.getDouble("lat")).put("lng", c.getDouble("lng")).put("postal_code", c.getString("postal_code")).put("lookup_value", c.getString("lookup_value")));
            }
            case "matched": return String.valueOf(match(viewer, u));
            case "age": {
                int age = age(u.optString("birthday"));
                return age < 0 ? JSONObject.NULL : String.valueOf(age);
            }
            case "current_place": {
                JSONObject p = places.get(u.optInt("place"));
                return p == null ? new JSONArray() : new JSONArray().put(place(p, u));
            }
            case "profile_percentage": {
                int filled = 0;
                for (String f : PROFILE_VP) if (u.optInt(f) != 0) filled++;
                for (String f : new String[]{"height", "weight"}) if (u.optInt(f) != 0) filled++;
                for (String f : new String[]{"body_type", "alcoholic", "non_alcoholic", "music"}) if (arr(u, f).length() != 0) filled++;
                if (age(u.optString("birthday")) >= 0) filled++;
                return filled * 100 / (PROFILE_VP.length + 7);
            }
            case "email_canonical": case "username_canonical": return u.getString("email").toLowerCase();
            case "username": return u.getString("email");
            case "email_subscribed": return String.valueOf(u.optInt("accept_marketing_email"));
            case "has_card": return arr(u, "cards").length() > 0 ? 1 : 0;
            case "referral_registered": return "0";
            case "state": return vp("state", u.optInt("state", 1));
            default: throw new IllegalStateException(k);
        }
    }

    // Share of the viewer's set preferences that u meets; 100 when the viewer has none.
    private int match(JSONObject viewer, JSONObject u) {
        if (viewer == null) return 0;
        if (viewer == u) return 100;
        int set = 0, met = 0, age = age(u.optString("birthday"));
        if (viewer.optInt("l_gender") != 0) { set++; if (viewer.optInt("l_gender") == u.optInt("gender")) met++; }
        int[][] ranges = {{viewer.optInt("l_age_from"), viewer.optInt("l_age_to"), age}, {viewer.optInt("l_height_from"), viewer.optInt("l_height_to"), u.optInt("height")},
                {viewer.optInt("l_weight_from"), viewer.optInt("l_weight_to"), u.optInt("weight")}};
        for (int[] r : ranges) if (r[0] != 0 || r[1] != 0) { set++; if (r[2] >= r[0] && (r[1] == 0 || r[2] <= r[1])) met++; }
        for (String l : L_LISTS) {
            JSONArray want = arr(viewer, l.split(":")[0]);
            if (want.length() == 0) continue;
            set++;
            String field = l.split(":")[1];
            if (field.equals("body_type") ? anyIn(arr(u, field), strings(want)) : contains(want, u.optInt(field))) met++;
        }
        return set == 0 ? 100 : met * 100 / set;
    }

    private static int age(String birthday) {
        String[] d = birthday == null ? new String[0] : birthday.split("[.\\-/ ]");
        if (d.length < 3) return -1;
        try {
            int y = Integer.parseInt(d[0].length() == 4 ? d[0] : d[2]), m = Integer.parseInt(d[1]), day = Integer.parseInt(d[0].length() == 4 ? d[2] : d[0]);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            if (now.get(Calendar.MONTH) + 1 < m || now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < day) age--;
            return age >= 0 && age < 150 ? age : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONObject me(Map<String, String> f) throws Fail {
        JSONObject u = users.get(f.getOrDefault("hash", ""));
        if (u == null) throw new Fail(101, "Unknown user");
        return u;
    }

    private JSONObject other(Map<String, String> f, String key, JSONObject me) throws Fail {
        JSONObject u = users.get(f.getOrDefault(key, ""));
        if (u == null) throw new Fail(404, "User not found");
        if (u == me) throw new Fail(432, "That is your own account");
        return u;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private static boolean matchesId(JSONObject u, String k, String v) {
        return v != null && !v.isEmpty() && !v.equals("null") && v.equals(u.optString(k));
    }

    private JSONObject placeOf(Map<String, String> f, String key) throws Fail {
        JSONObject p = places.get(num(f, key));
        if (p == null) throw new Fail(404, "Place not found");
        return p;
    }

    private Object vp(String table, int id) throws Exception {
        String label = codebook.getJSONObject(table).optString(String.valueOf(id), null);
        return id == 0 || label == null ? JSONObject.NULL : new JSONObject().put("option", id).put("value", label);
    }

    // A codebook id as sent by the app: 0 means not chosen, anything else must be in the table.
    private int code(String table, int id) throws Fail {
        if (id != 0 && !codebook.optJSONObject(table).has(String.valueOf(id))) throw new Fail(107, "Unknown " + table + " value " + id);
        return id;
    }

    private JSONArray csv(Map<String, String> f, String key, String table, boolean ints) throws Fail {
        JSONArray a = new JSONArray();
        for (String v : f.getOrDefault(key, "").split(",")) {
            if (v.trim().isEmpty() || v.trim().equals("0")) continue;
            int id;
            try {
                id = code(table, Integer.parseInt(v.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(107, "Unknown " + table + " value " + v);
            }
            a.put(ints ? (Object) id : String.valueOf(id));
        }
        return a;
    }

    static JSONObject ok() throws Exception { return new JSONObject().put("error", false); }

    static JSONObject ok(Object data) throws Exception { return ok().put("data", data); }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        if (a == null) {
            a = new JSONArray();
            try {
                o.put(k, a);
            } catch (Exception ignored) {
            }
        }
        return a;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    static boolean contains(JSONArray a, int v) {
        for (int i = 0; i < a.length(); i++) if (a.optInt(i) == v) return true;
        return false;
    }

    static boolean anyIn(JSONArray a, List<String> wanted) {
        for (int i = 0; wanted != null && i < a.length(); i++) if (wanted.contains(a.optString(i))) return true;
        return false;
    }

    static JSONArray without(JSONArray a, int v) {
        JSONArray b = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (a.optInt(i) != v) b.put(a.optInt(i));
        return b;
    }

    static String key(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    static int num(Map<String, String> f, String k) {
        try {
            return (int) Double.parseDouble(f.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // A whole time as DateTimeInputMask shows it, or null.
    static Date time(Map<String, String> f, String k) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        format.setLenient(false);
        String s = f.getOrDefault(k, "").trim();
        ParsePosition at = new ParsePosition(0);
        Date d = format.parse(s, at);
        return at.getIndex() == s.length() ? d : null;
    }

    static double dbl(Map<String, String> f, String k) {
        try {
            return Double.parseDouble(f.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Distance in km from a place or city to a position.
    static double dist(JSONObject p, double lat, double lng) {
        double la1 = Math.toRadians(p.optDouble("lat")), la2 = Math.toRadians(lat), dla = la2 - la1, dlo = Math.toRadians(lng - p.optDouble("lng"));
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    // Seed event days count from the day the server started.
    String date(int days) {
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    static String ymd(String ddMMyyyy) {
        String[] d = ddMMyyyy == null ? new String[0] : ddMMyyyy.trim().split("\\.");
        return d.length == 3 ? d[2] + d[1] + d[0] : null;
    }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    String token(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }
}
