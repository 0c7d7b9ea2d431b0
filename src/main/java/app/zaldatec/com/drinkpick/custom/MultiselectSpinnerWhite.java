package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * MultiselectSpinner that shows its text in white, for dark backgrounds.
 */
public class MultiselectSpinnerWhite extends MultiselectSpinner {
    public MultiselectSpinnerWhite(Context context) {
        super(context);
        textColor = Color.WHITE;
    }

    public MultiselectSpinnerWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = Color.WHITE;
    }
}
