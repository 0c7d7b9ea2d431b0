/*
 * Plain menu entry data. Create sets text, notification_text and is_line and returns the same
 * object, while visible starts true.
 */
package app.zaldatec.com.drinkpick.custom;

public class MenuItem {
    public boolean visible = true;
    public String text;
    public String notification_text;
    public boolean is_line;
    public MenuItem Create(String text, String notification_text, boolean is_line){
        this.text = text;
        this.notification_text = notification_text;
        this.is_line = is_line;
        return this;
    }

}
