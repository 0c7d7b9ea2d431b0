/*
 * Plain holder for a push's activity name, title, body and event JSON.
 */
package app.zaldatec.com.drinkpick;

import org.json.JSONObject;

public class PushClass
{
    public String activity;
    public String title;
    public String body;
    public JSONObject event;
}
