/*
 * Shows the interests layout only; it wires no views, listeners or data.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityInterests extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests);
    }
}
