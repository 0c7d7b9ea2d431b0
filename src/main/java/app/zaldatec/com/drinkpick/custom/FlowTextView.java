/*
 * A selectable text view. SetValues or SetValuesWithKey give it an id and a label, and SetState or
 * ToggleState switch the checked flag between two looks: the flow_filled background with
 * text_black text, and the flow_empty background with white text.
 */
package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes;

public class FlowTextView extends AppCompatTextView {

    public int id;
    public String label;
    public boolean checked = false;
    /**
     * Every constructor sets this field, and SetState and ToggleState read colors through it.
     */
    Context context = null;

    /**
     * Only this code-built constructor sets wrap-content layout params and forces visibility,
     * while the XML constructors take both from the layout.
     */
    public FlowTextView(Context context) {
        super(context);
        this.context = context;
        this.setVisibility(View.VISIBLE);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public void SetState(boolean state){
        this.checked = state;
        if (this.checked) {
            this.setTextColor(ContextCompat.getColor(this.context, R.color.text_black));
            this.setBackgroundResource(R.drawable.flow_filled);
            // Padding is set after the background because setBackgroundResource applies the
            // drawable's own padding. The value 15 is in pixels, not dp.
            this.setPadding(15, 15, 15, 15);
        }else{
            this.setBackgroundResource(R.drawable.flow_empty);
            this.setTextColor(ContextCompat.getColor(this.context, R.color.white));
            this.setPadding(15, 15, 15, 15);
        }
    }

    /**
     * Draws the same way as SetState, with the new state being the opposite of checked.
     */
    public void ToggleState(){
        this.checked = !this.checked;
        if (this.checked) {
            this.setTextColor(ContextCompat.getColor(this.context, R.color.text_black));
            this.setBackgroundResource(R.drawable.flow_filled);
            this.setPadding(15, 15, 15, 15);
        }else{
            this.setBackgroundResource(R.drawable.flow_empty);
            this.setTextColor(ContextCompat.getColor(this.context, R.color.white));
            this.setPadding(15, 15, 15, 15);
        }
    }

    /**
     * Resets the background to flow_empty but leaves checked and the text color as they were, so
     * call SetState afterwards to keep them in step.
     */
    public void SetValues(int id, String label){
        this.setBackgroundResource(R.drawable.flow_empty);
        this.id = id;
        this.label = label;
        this.setText(label);
        this.setPadding(15, 15, 15, 15);
    }

    public void SetValuesWithKey(Classes.ValuePair vp){
        this.setBackgroundResource(R.drawable.flow_empty);
        this.id = vp.option;
        this.label = vp.value;
        this.setText(vp.value);
        this.setPadding(15, 15, 15, 15);
    }
}
