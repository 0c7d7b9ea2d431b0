/*
 * Wraps a GoogleApiClient around fused location updates and forwards each fix to one registered
 * callback. Connect or RegisterGPSProvider opens the client, onConnected then requests
 * high-accuracy updates every 5 seconds, and onLocationChanged stores each fix and calls the
 * OnGpsPosition listener. OnPause stops the updates but keeps the connection, while
 * UnRegisterGpsProvider stops them and disconnects. getLastKnownLocation returns null until the
 * first fix arrives.
 */
package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GPSListener implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    public interface OnGpsPosition
    {
        public void onGpsPosition(Location location);
    }
    private Location 	location;
    private Context 	context = null;
    private OnGpsPosition mOnGpsPosition;

    public GPSListener(Context context)
    {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        locationRequest = new LocationRequest();
        // The normal and fastest intervals are both 5000 ms, so updates come no more often than
        // every 5 seconds.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void Connect(){
        googleApiClient.connect();
    }

    public Location getLastKnownLocation()
    {
        return this.location;
    }

    public void RegisterGPSProvider()
    {
        // Unlike Connect, this skips the call when the client is already connected.
        if (googleApiClient!=null && !googleApiClient.isConnected())
            googleApiClient.connect();
    }

    public boolean isGpsEnabled()
    {
        // assumed enabled when the providers cannot be queried
        boolean enabled = true;
        try {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Either provider counts, so with GPS off and network location on this still returns
            // true.
            enabled = (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
        catch(Exception ex) { }
        return enabled;
    }

    public void OnPause()
    {
        // The connected check keeps removeLocationUpdates from running on a client that is not
        // connected.
        if (googleApiClient!=null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    public void UnRegisterGpsProvider()
    {
        OnPause();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
        Log.e("DIP", "Fused GPS provider connected !");
    }

    public void requestLocationUpdates()
    {
        try
        {
            // A SecurityException, raised when location permission is missing, is swallowed, so
            // the client stays connected but no fixes or callbacks arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest,this);
        }
        catch(SecurityException e)
        {
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Each failure starts a new thread that asks the client to reconnect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                googleApiClient.reconnect();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the callback runs, so a listener that calls
        // getLastKnownLocation sees the new value.
        this.location = location;
        GpsPositionChanged(this.location);
    }

    public void setOnGpsPosition(OnGpsPosition onGpsPosition)
    {
        this.mOnGpsPosition = onGpsPosition;
    }
    public void GpsPositionChanged(Location location)
    {
        if (this.mOnGpsPosition != null)
        {
            this.mOnGpsPosition.onGpsPosition(location);
        }
    }
}
