package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that measures to the full height of all its rows, for use inside a scrolling panel.
 */
public class NonScrollListView extends ListView {
    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
