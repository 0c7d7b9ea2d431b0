package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that always uses the bundled light font.
 */
public class CustomTextView extends AppCompatTextView {
    Typeface tf;
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(getContext().getAssets(), "font/montsterrat_light.ttf");
        // Style 1 is Typeface.BOLD, so the light font is drawn bold, with faked bolding where
        // needed.
        this.setTypeface(tf, 1);
    }

    public CustomTextView(Context context) {
        super(context);
        tf = Typeface.createFromAsset(getContext().getAssets(), "font/montsterrat_light.ttf");
        this.setTypeface(tf, 1);
    }

    public void init(){
    }
}
