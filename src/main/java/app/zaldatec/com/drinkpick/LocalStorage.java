/*
 * Wraps the private SharedPreferences file "dip" holding a few strings: the signed-in user's JSON,
 * the hash of the chat currently open and the title, message and data of a saved push. Writes use
 * apply, so readers in this process see them at once while the disk write happens later.
 * FireMessageService reads the active chat user to decide which pushes to drop.
 */
package app.zaldatec.com.drinkpick;

import android.content.Context;
import android.content.SharedPreferences;

import app.zaldatec.com.drinkpick.api.Classes;

import java.util.ArrayList;
import java.util.List;

public class LocalStorage
{

    private Context context;
    private SharedPreferences preferences;
    private final static String ACTIVE_USER = "KEY_ACTIVE_USER";
    private final static String ACTIVE_CHAT_USER = "KEY_ACTIVE_CHAT_USER";
    private final static String PUSH_TITLE = "KEY_PUSH_TITLE";
    private final static String PUSH_MESSAGE = "KEY_PUSH_MESSAGE";
    private final static String PUSH_DATA = "KEY_PUSH_DATA";

    public LocalStorage(Context context)
    {
        this.context=context;
        this.preferences = context.getSharedPreferences("dip", Context.MODE_PRIVATE);
    }

    /**
     * Both branches write the same key; putString with null removes the key, so getUserData then
     * returns null.
     */
    public void SaveUserData(String json)
    {
        if (json==null)
            this.preferences.edit().putString(ACTIVE_USER,null).apply();
        else
            this.preferences.edit().putString(ACTIVE_USER,json).apply();
    }

    /**
     * Returns an empty string when no chat has been stored.
     */
    public String getActiveChatUser()
    {
        return this.preferences.getString(ACTIVE_CHAT_USER,"");
    }

    public void setActiveChatUser(String value)
    {
        this.preferences.edit().putString(ACTIVE_CHAT_USER,value).apply();
    }

    public String getUserData()
    {
        return this.preferences.getString(ACTIVE_USER,null);
    }

    /**
     * Each value is applied in its own edit, so the three are not committed as one unit.
     */
    public void SavePush(String title, String message, String data)
    {

        this.preferences.edit().putString(PUSH_TITLE,title).apply();
        this.preferences.edit().putString(PUSH_MESSAGE,message).apply();
        this.preferences.edit().putString(PUSH_DATA,data).apply();
    }

    /**
     * The three push getters return null when nothing has been saved.
     */
    public String getTitle()
    {
        return this.preferences.getString(PUSH_TITLE,null);
    }
    public String getMessage()
    {
        return this.preferences.getString(PUSH_MESSAGE,null);
    }
    public String getObject()
    {
        return this.preferences.getString(PUSH_DATA,null);
    }

    public List<Classes.ChatMessage> getChatMessages(String hash_for_drinkpath,String hash_for_requester)
    {
        return new ArrayList<>();
    }

    public void saveMessage(Classes.ChatMessage message)
    {

    }

}
