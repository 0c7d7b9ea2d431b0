/*
 * Asks the Google Distance Matrix web service for the travel distance between two points and keeps
 * the result in the public status and distance fields. RequestDistance builds the URL, GET
 * downloads the body as one string, and the first element of the first row supplies the distance
 * in meters. The call blocks on network I/O, so it must run off the Android main thread.
 */
package app.zaldatec.com.drinkpick.custom;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class GoogleMapDistanceAPI {

    public GoogleMapDistanceAPI() {}

    public String status;
    public double distance = 0.0;

    private static final int connectionTimeout = 5000;
    private static final boolean DEBUG = true;
    private static final String TAG = "GMAP";


    public GoogleMapDistanceAPI RequestDistance(LatLng myPosition, LatLng targetPosition, String key){
        try {
            // Coordinates go in as Java's default double text, for example origins=48.1,11.5. The
            // units=metric setting changes only the display text, not the value field read below.
            String url = "https://maps.googleapis.com/maps/api/distancematrix/json?units=metric&origins="+ myPosition.latitude +"," + myPosition.longitude + "&destinations=" + targetPosition.latitude + "," + targetPosition.longitude + "&key=" + key;
            String response = GET(url);

            JSONObject JO = new JSONObject(response);
            status = JO.getString("status");

            // A non-OK status, empty rows or elements, or unparsable JSON all leave distance
            // unchanged. That is 0.0 on a fresh object, but a reused instance keeps its earlier
            // distance.
            if (status.equals("OK")) {
                if (JO.getJSONArray("rows").length() != 0) {
                    JSONObject firstRow = JO.getJSONArray("rows").getJSONObject(0);
                    if (firstRow.getJSONArray("elements").length() != 0) {
                        distance = firstRow.getJSONArray("elements").getJSONObject(0).getJSONObject("distance").getDouble("value");
                    }
                }
            }
        } catch (Exception ex) {
        }

        return this;
    }

    private String GET(String url){
        if (DEBUG)
            Log.d(TAG, url.replaceAll("key=[^&]*", "key=***"));

        // Keep-alive is turned off for the whole process, and each request also asks the server to
        // close the connection.
        System.setProperty("http.keepAlive", "false");
        String result = "";
        BufferedReader reader = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection con = requestUrl.openConnection();
            con.setRequestProperty("Connection", "close");
            con.setConnectTimeout(connectionTimeout);
            con.setReadTimeout(connectionTimeout);
            con.setConnectTimeout(connectionTimeout);
            reader= new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null){
                result += line;
            }
            reader.close();
        } catch (Exception ex){
            Log.e(TAG, ex.getStackTrace().toString());
            Log.e(TAG, String.valueOf(ex.getMessage()));
            Log.e(TAG, String.valueOf(ex.getLocalizedMessage()));

            if (reader != null) {
                try { reader.close(); } catch (IOException ioe) {}
            }

            result = "{\"status\":connectionError,\"}";
        }

        if (DEBUG)
            Log.d(TAG, result);

        return result;
    }
}
