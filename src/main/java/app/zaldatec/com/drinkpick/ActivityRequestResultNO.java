/*
 * Shows a declined-request message with the receiver's nickname taken from
 * globalAppClass.createRequestResponse, then clears that shared response, and its only button
 * closes the screen.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityRequestResultNO extends AppCompatActivity {

    GlobalAppClass globalAppClass;
    Button btnBetterLuck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_result_no);

        globalAppClass = (GlobalAppClass)getApplication();


        TextView title = findViewById(R.id.textView12);
        // Replaces the [first_name] placeholder in the string resource with the receiver's
        // nickname. This has to happen before the shared response is set to null.
        title.setText(getString(R.string.declined_request).replace("[first_name]", globalAppClass.createRequestResponse.user_receiver.nickname));
        // The response is used up once the title is set, so other screens find it cleared.
        globalAppClass.createRequestResponse = null;

        btnBetterLuck = findViewById(R.id.btnBetterLuckNextTime);
        btnBetterLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
