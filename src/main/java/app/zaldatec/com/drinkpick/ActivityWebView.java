/*
 * Loads a static HTML page from the server, chosen by the "view_data" extra, into a WebView and
 * shows its title in the title bar. The fetch runs on a BackgroundWorker. The page is shown only
 * when the response reports no error, and an id of 0 skips the fetch, leaving the view blank.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;

public class ActivityWebView extends AppCompatActivity {

    WebView webView;
    ImageView backButton;
    TextView tvTitle;
    GlobalAppClass globalAppClass;
    Classes.StaticPageResponse response;
    int content_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        globalAppClass = (GlobalAppClass) this.getApplication();
        webView = (WebView) findViewById(R.id.webView);
        backButton = (ImageView) findViewById(R.id.titleBarBack);
        tvTitle = (TextView) findViewById(R.id.titleBarTitle);

        // JavaScript is enabled before any content is loaded, so scripts in the fetched HTML run.
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();

        if((content_id = extras.getInt("view_data", 0)) != 0) {

            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    response = globalAppClass.api.GetStaticPage(globalAppClass.userResponse.userData.hash, content_id, globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(!response.response.error) {
                        // With a null base URL the HTML loads as about:blank, so relative links in
                        // it do not resolve against a server.
                        webView.loadDataWithBaseURL(null, response.content, "text/html", "UTF-8", null);
                        tvTitle.setText(response.title);
                    }
                }
            }, ActivityWebView.this);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back closes the screen directly instead of stepping back through the WebView's history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
