/*
 * Shows the incoming-request layout, adding no behaviour of its own beyond what that layout
 * defines.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityDialogIncomingRequest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_incoming_request);
    }
}
