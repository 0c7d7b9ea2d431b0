/*
 * Offers the two ways into an account: each button starts the login or the register screen and
 * then finishes this chooser, so it is not left behind them on the back stack.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chooser between logging in and registering. Each option finishes this screen; the login and
 * register screens open it again on back.
 */
public class ActivityLoginRegister extends AppCompatActivity {
    Button btnLogin, btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnRegister = (Button)findViewById(R.id.btnRegister);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLoginRegister.this, ActivityLogin.class));
                // finish() comes after startActivity, so the new screen is already requested when
                // the chooser closes; pressing back there does not return to this instance.
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLoginRegister.this, ActivityRegister.class));
                finish();
            }
        });
    }
}
