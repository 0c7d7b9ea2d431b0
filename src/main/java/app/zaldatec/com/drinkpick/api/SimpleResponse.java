/*
 * Fills a response object from a server JSON reply. The error key is required, while message,
 * is_owner, created and id are copied only when present and not null.
 */
package app.zaldatec.com.drinkpick.api;

import org.json.JSONObject;

public class SimpleResponse
{
    public boolean error = false;
    public int error_code = 0;
    public String message = "";

    public boolean is_owner = false;
    public String created = "";
    public int id = 0;

    public SimpleResponse() {
    }

    public SimpleResponse ParseJSON(JSONObject JO)
    {
        try {
            this.error = JO.getBoolean("error");

            if (JO.has("message") && !JO.isNull("message"))
                this.message = JO.getString("message");

            if (JO.has("is_owner") && !JO.isNull("is_owner"))
                this.is_owner = JO.getBoolean("is_owner");
            if (JO.has("created") && !JO.isNull("created"))
                this.created = JO.getString("created");
            if (JO.has("id") && !JO.isNull("id"))
                this.id = JO.getInt("id");

            // On an error reply, error_code and message become required, so a reply missing either
            // falls into the catch below.
            if (this.error)
            {
                this.error_code = JO.getInt("error_code");
                this.message = JO.getString("message");
            }

            return this;
        }catch (Exception ex){
            // Any parse failure, including a missing error key, marks the response as an error and
            // keeps the fields already read.
            this.error =true;
        }
        return this;
    }
}
