/*
 * A text view that always draws with the montsterrat_light.ttf asset in bold style, set up the
 * same way in both constructors.
 */
package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    Typeface tf;
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(getContext().getAssets(), "font/montsterrat_light.ttf");
        // Typeface.BOLD draws the light font bold, with faked bolding where
        // needed.
        this.setTypeface(tf, Typeface.BOLD);
    }

    /**
     * Used when the view is built in code, and repeats the font setup of the XML constructor.
     */
    public CustomTextView(Context context) {
        super(context);
        tf = Typeface.createFromAsset(getContext().getAssets(), "font/montsterrat_light.ttf");
        this.setTypeface(tf, Typeface.BOLD);
    }

    public void init(){
    }
}
