/*
 * Stores chat messages in a local SQLite table and reads back one conversation at a time. The
 * constructor opens the database and creates the table, so it must run before the other methods.
 * saveMessage adds rows keyed by message id, getMessages turns matching rows back into ChatMessage
 * objects, and clearMessages empties the table.
 */
package app.zaldatec.com.drinkpick.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChatDBHandler {
    private static final String DB_NAME = "dip14";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "chat";
    private SQLiteDatabase db;

    public ChatDBHandler(Context context){
        db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), null);
        // The table is created on construction if absent, so every other method can assume it
        // exists. The message id goes into both `id`, the key, and `_id`.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (id PRIMARY KEY,_id INTEGER,hash_from TEXT,hash_to TEXT,message TEXT,created TEXT)");
    }

    /**
     * Deletes every row for all conversations, not just one pair of hashes.
     */
    public void clearMessages(){
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    public void saveMessage(Classes.ChatMessage Msg){

        try {
            // INSERT OR IGNORE skips a row that would break a table constraint instead of raising
            // an error, so a message saved again keeps its one row.
            String query = "INSERT OR IGNORE INTO "+ TABLE_NAME +"(`id`,`_id`,`hash_from`,`hash_to`,`message`,`created`) " +
                    "VALUES (?,?,?,?,?,?)";
            Log.e("DIP-API-QUERY", query);
            // Every value is bound as text through String.valueOf, so a null field is stored as
            // the text "null". The INTEGER affinity of _id turns a numeric id back into an
            // integer, which keeps the ORDER BY in getMessages numeric.
            db.execSQL(query, new Object[]{
                    String.valueOf(Msg.id),
                    String.valueOf(Msg.id),
                    String.valueOf(Msg.user_from_hash),
                    String.valueOf(Msg.user_to_hash),
                    String.valueOf(Msg.message),
                    String.valueOf(Msg.created)
            });
        }
        catch (Exception e)
        {
            // A failed insert is only logged, and the caller gets no signal that the message was
            // not saved.
            Log.e("DIP-API-QUERY", String.valueOf(e.getMessage()));
        }
    }

    public List<Classes.ChatMessage> getMessages(String hash_from, String hash_to){
        List<Classes.ChatMessage> ls = new ArrayList<Classes.ChatMessage>();
        String query = "SELECT * FROM "+ TABLE_NAME +" WHERE hash_from=? AND hash_to=? ORDER BY _id ASC;";

        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(hash_from), String.valueOf(hash_to)});
        if (cur.moveToFirst())
        {
            do{
                Log.e("DIP-API-CHAT-READ", cur.getString(0) +", "+ cur.getString(1) +" - > "+ cur.getString(2) +" ::: "+ cur.getString(3));
                // Columns are read by position in table order: 1 is _id, 2 hash_from, 3 hash_to, 4
                // message and 5 created. The last argument compares the caller's hash_from with
                // the row's sender.
                ls.add(
                        new Classes.ChatMessage().Create(
                            cur.getInt(1),
                            cur.getString(2),
                            cur.getString(3),
                            cur.getString(4),
                            cur.getString(5),
                            !hash_from.equals(cur.getString(2))
                        )
                );
            }
            while (cur.moveToNext());
        }
        cur.close();
        return ls;
    }
}
