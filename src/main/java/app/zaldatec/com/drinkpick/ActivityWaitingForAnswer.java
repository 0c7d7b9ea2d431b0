/*
 * Waits up to a minute for an answer to the request stored in GlobalAppClass, showing a countdown
 * and a circular progress bar. onCreate starts two threads. timerThread counts seconds_left down
 * once a second, posts the display update to the main thread through mHandler, and closes the
 * screen when time runs out with no status change. serverThread polls GetRequestById every second
 * and reacts to the returned state. The threads communicate only through the volatile fields, and
 * onDestroy and onBackPressed interrupt both threads and set status_changed.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.Classes;

public class ActivityWaitingForAnswer extends AppCompatActivity{

    TextView tvSeconds;
    ProgressBar progressBar;
    Classes.CreateRequestResponse createRequestResponse;

    Thread serverThread;
    Thread timerThread;
    /**
     * Starts at 60 and also sets the progress bar maximum, so one unit of progress is one second.
     */
    volatile int seconds_left = 60;
    /**
     * Set once the request's outcome is handled or the screen is closing; it stops the timer from
     * finishing the screen and from calling ExitChat.
     */
    volatile boolean status_changed = false;
    /**
     * Set by the timer when seconds_left reaches 0; both loops then leave on their next check
     * instead of sleeping.
     */
    volatile boolean breakThreads = false;
    Handler mHandler;
    GlobalAppClass globalAppClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_for_answer);

        mHandler = new Handler();

        globalAppClass = (GlobalAppClass) this.getApplication();

        tvSeconds = (TextView) findViewById(R.id.tvSecondsLeft);


        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setMax(seconds_left);
        progressBar.setProgress(seconds_left);
        progressBar.setIndeterminate(false);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.circular_progress_bar);

        progressBar.setProgressDrawable(drawable);

        TextView tvWaitingForResponse = findViewById(R.id.tvWaitingForResponse);
        tvWaitingForResponse.setVisibility(View.GONE);



        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting at 60, each pass posts an update and then decrements, so after 60
                // passes of about a second the pass that finds 0 sets breakThreads and leaves; the
                // posted runnable reads seconds_left when it runs, which may already be after the
                // decrement.
                while ((seconds_left >= 0) || (status_changed)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvSeconds.setText(String.valueOf(seconds_left));
                            progressBar.setProgress(seconds_left);

                            // This posted runnable finishes the screen only on a timeout; once
                            // status_changed is set, reaching 0 leaves closing to whoever set the
                            // flag.
                            if((seconds_left <= 0) && (!status_changed)) {
                                finish();
                            }
                        }
                    });

                    if(seconds_left > 0) {
                        seconds_left--;
                    } else breakThreads = true;
                    if(!breakThreads) try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    } else {
                        // ExitChat is sent only on a timeout with no status change, using the id
                        // from the poll response that serverThread stored last.
                        if(!status_changed) {
                            globalAppClass.api.ExitChat(createRequestResponse.id, globalAppClass.api_token);
                        }
                        break;
                    }
                }
            }
        });
        timerThread.start();

        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls only while GlobalAppClass holds a createRequestResponse; if that is null
                // the loop leaves at once.
                while ((seconds_left >= 0) || (!status_changed)){
                    try {
                        if(globalAppClass.createRequestResponse != null){
                            createRequestResponse = globalAppClass.api.GetRequestById(globalAppClass.userResponse.userData.hash, globalAppClass.createRequestResponse.id, globalAppClass.api_token);
                            // An error or a null state is treated as no answer yet, except
                            // error_code 806, which stops both threads, shows a toast on the main
                            // thread and closes the screen.
                            if((createRequestResponse.response.error) || (createRequestResponse.state == null)) {
                                if(createRequestResponse.response.error) {
                                    if(createRequestResponse.response.error_code == 806) {
                                        killThreads();
                                        status_changed = true;

                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Tools.Toast(ActivityWaitingForAnswer.this, getString(R.string.toast_receiver_declined_request));
                                            }
                                        });
                                        finish();
                                        return;
                                    }
                                }
                            } else {
                                // Options 4 and 2 each open their own result screen and finish
                                // this one; option 3 keeps polling but swaps the countdown for the
                                // waiting text, posted to the main thread because views can only
                                // be changed there.
                                if(createRequestResponse.state.option == 4) {
                                    // status_changed is set before finishing, so the timer neither
                                    // finishes the screen again nor calls ExitChat.
                                    status_changed = true;
                                    startActivity(new Intent(ActivityWaitingForAnswer.this, ActivityRequestResultYES.class));
                                    finish();
                                    return;
                                } else if (createRequestResponse.state.option == 2) {
                                    status_changed = true;
                                    startActivity(new Intent(ActivityWaitingForAnswer.this, ActivityRequestResultNO.class));
                                    finish();
                                    return;
                                } else if(createRequestResponse.state.option == 3) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.textView9).setVisibility(View.GONE);
                                            findViewById(R.id.tvWaitingForResponse).setVisibility(View.VISIBLE);
                                            tvSeconds.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }

                            if(!breakThreads) {
                                Thread.sleep(1000);
                            } else break;
                        } else break;
                    } catch (Exception ex) {
                        // Any exception, including the one an interrupt raises during sleep, is
                        // only logged, and the loop goes back to its condition check.
                        Log.e("DIP", "Waiting: " + ex.getMessage());
                    }

                }
            }
        });

        serverThread.start();
    }

    /**
     * Interrupts whichever threads exist; a thread blocked in sleep gets an exception there, while
     * one between sleeps only has its interrupt flag set.
     */
    private void killThreads() {
        if(serverThread != null) serverThread.interrupt();
        if(timerThread != null) timerThread.interrupt();
    }

    /**
     * Stopping the threads and setting status_changed keeps a pending timeout from calling finish
     * or ExitChat after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        killThreads();
        status_changed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        killThreads();
        status_changed = true;
    }
}
