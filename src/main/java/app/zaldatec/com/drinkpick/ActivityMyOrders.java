/*
 * Shows the orders layout; tapping the title bar menu view finishes this screen, returning to the
 * activity below it on the back stack.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityMyOrders extends AppCompatActivity {
    private GlobalAppClass globalAppClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        globalAppClass = (GlobalAppClass) getApplication();
        ((View)findViewById(R.id.titleBarMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
