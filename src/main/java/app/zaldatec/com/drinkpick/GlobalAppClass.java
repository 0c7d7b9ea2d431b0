/*
 * Application subclass holding process-wide state that screens and services read and write
 * directly through public fields: helper objects for the server API, sounds, local storage and
 * GPS, plus session data such as the user response, API token and the request, place and user
 * currently being handled. Init must run before any helper is used, because those fields stay null
 * until then.
 */
package app.zaldatec.com.drinkpick;

import android.app.Application;
import android.content.Context;

import app.zaldatec.com.drinkpick.api.API;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.Sounds;
import app.zaldatec.com.drinkpick.custom.GPSListener;

import io.sentry.Sentry;

public class GlobalAppClass extends Application
{
    public Classes.CreateRequestResponse createRequestResponse;
    public Classes.CreateRequestResponse incoming_request;
    public Classes.Place event_place;
    public GPSListener gpsListener;
    public Classes.UserData selected_want_to_contact_user;
    public API api;
    public Sounds sounds;
    public LocalStorage localStorage;
    Context context;
    public Classes.CreateUserResponse userResponse;
    public String api_token="";
    public Classes.KeyValuesResponse keyValuesResponse;
    public String currency="kn";
    public Classes.GetCitiesResponse getCitiesResponse=new Classes.GetCitiesResponse();
    public boolean back_to_event=false;
    public boolean placeIsOwner=false;

    /**
     * Starts Sentry with the DSN from resources, tagging events with the app version as release,
     * then builds the helpers; TempService's poll loop checks api for null, so it idles until this
     * has run.
     */
    public void Init(Context context)
    {

        this.context=context;
        Sentry.init(this.context.getString(R.string.sentry_dsn)).setRelease(Tools.getApplicationVersion(this.context));

        this.sounds=new Sounds(this.context);
        this.localStorage=new LocalStorage(this.context);
        this.gpsListener=new GPSListener(this.context);
        this.api=new API(this);
    }
}
