/*
 * Shows a list of taxi services for a country passed in the launching intent, and opens the one
 * the user picks. onCreate closes at once if the intent has no extras. Otherwise it reads the
 * "country" extra, fetches the list on a BackgroundWorker and binds the result to the ListView
 * through a TaxiAdapter. A row tap looks up the same response by position. It launches that
 * service's package if it is installed, and otherwise sends the user to its store page, first
 * through a market URI and then through the web store URL.
 */
package app.zaldatec.com.drinkpick;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.list_adapters.TaxiAdapter;

public class ActivityTaxiCompanies extends AppCompatActivity {

    private GlobalAppClass globalAppClass;
    private ListView lvTaxiServices;
    /**
     * Filled by the background fetch and read both when binding the adapter and on row taps; taps
     * index into its data list by row position.
     */
    private Classes.TaxiServiceResponse taxiServiceResponse;

    /**
     * Country id from the "country" extra; stays 0 when the extra is absent.
     */
    int country = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_companies);

        globalAppClass = (GlobalAppClass) this.getApplication();

        lvTaxiServices = findViewById(R.id.lvTaxiServices);

        Bundle extras = getIntent().getExtras();
        // With no extras the activity finishes, and none of the listeners or the fetch below are
        // set up.
        if (extras == null) finish();
        else {
            ImageView backButton = findViewById(R.id.titleBarBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            country = getIntent().getIntExtra("country", 0);


            // The second runnable reads the taxiServiceResponse that the first one assigns, so it
            // depends on running after the fetch has finished.
            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    taxiServiceResponse = globalAppClass.api.GetTaxiList(country, globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (taxiServiceResponse.response.error) {
                        Tools.ToastError(ActivityTaxiCompanies.this, taxiServiceResponse.response.message);
                    } else {
                        TaxiAdapter taxiAdapter = new TaxiAdapter(ActivityTaxiCompanies.this, R.layout.layout_taxi_service, taxiServiceResponse.data);
                        lvTaxiServices.setAdapter(taxiAdapter);
                    }
                }
            }, ActivityTaxiCompanies.this);

            lvTaxiServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent myIntent;
                    if(position >= 0) {
                        // Row positions map one to one onto data entries, because the adapter was
                        // built from that same list.
                        if(isPackageInstalled(taxiServiceResponse.data.get(position).android_package, getPackageManager())) {
                            myIntent = getPackageManager().getLaunchIntentForPackage(taxiServiceResponse.data.get(position).android_package);
                            startActivity(myIntent);
                        }
                        else {
                            try {
                                // Tries the market scheme first; if no activity handles it, the
                                // catch falls back to the https store page with the same package
                                // id.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + taxiServiceResponse.data.get(position).android_package)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + taxiServiceResponse.data.get(position).android_package)));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when the package manager knows the name and false when it throws
     * NameNotFoundException; flags 0 asks for no extra package details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
