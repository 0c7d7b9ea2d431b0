package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an accepted-request message with the receiver's nickname from
 * globalAppClass.createRequestResponse. Its button opens ActivityIncomingSelfie and closes this
 * screen. Unlike the declined screen, it leaves the shared response in place.
 */
public class ActivityRequestResultYES extends AppCompatActivity {

    GlobalAppClass globalAppClass;
    Button btnSeeMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_result_yes);

        globalAppClass = (GlobalAppClass)getApplication();


        btnSeeMatch = findViewById(R.id.btnSeeYourMatch);

        TextView title = findViewById(R.id.textView12);
        // Uses the same [first_name] substitution as the declined screen, filled with the
        // receiver's nickname.
        title.setText(getString(R.string.accepted_request).replace("[first_name]",globalAppClass.createRequestResponse.user_receiver.nickname));


        btnSeeMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here keeps this result screen out of the back stack once the match
                // screen opens.
                startActivity(new Intent(ActivityRequestResultYES.this, ActivityIncomingSelfie.class));
                finish();
            }
        });
    }
}
