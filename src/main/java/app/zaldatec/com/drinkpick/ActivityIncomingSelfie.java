/*
 * Shows the other user's selfie for a pending drink request and lets the current user accept or
 * decline it, in either the requester or the receiver role. The "receiver" intent extra chooses
 * which shared request on GlobalAppClass is used: incoming_request for the receiver,
 * createRequestResponse for the requester. A background thread polls the request every 3 seconds
 * and posts results to the UI thread through mHandler. State 2 ends the screen with a toast, and
 * state 6 opens ActivityChat. SendResponse sends the user's own answer, and onDestroy clears
 * running so the polling loop ends.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;

public class ActivityIncomingSelfie extends AppCompatActivity {

    ImageView imgSelfie;
    RelativeLayout btnYes, btnNo;
    Handler mHandler;
    GlobalAppClass globalAppClass;
    /**
     * receiver is true when the current user received the request; running keeps the polling loop
     * alive until onDestroy sets it to false.
     */
    boolean receiver = false, running = true;
    /**
     * response holds the last SendResponse reply; requestStatus holds the latest polled state of
     * the request and starts as the shared global object.
     */
    Classes.CreateRequestResponse response, requestStatus;
    /**
     * Downloaded once by the polling thread and reused on later polls.
     */
    Bitmap userBitmap;
    boolean usersAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_selfie);
        mHandler = new Handler();
        globalAppClass = (GlobalAppClass) getApplication();

        imgSelfie = findViewById(R.id.imgSelfie);
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);
        receiver = getIntent().getBooleanExtra("receiver", false);

        if(!receiver)
        {
            requestStatus = globalAppClass.createRequestResponse;
            // Resets the shared request's state option to 0. requestStatus points to this same
            // object until a poll replaces it, so until then neither the declined branch nor the
            // chat branch can fire.
            globalAppClass.createRequestResponse.state.option = 0;
            ((TextView)findViewById(R.id.textView11)).setText(getString(R.string.incoming_selfie_text).replace("[first_name]", globalAppClass.createRequestResponse.user_receiver.nickname));
        }
        else
        {
            requestStatus = globalAppClass.incoming_request;
            globalAppClass.incoming_request.state.option = 0;
            ((TextView)findViewById(R.id.textView11)).setText(getString(R.string.incoming_selfie_text).replace("[first_name]", globalAppClass.incoming_request.user_requester.nickname));
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 5 is the accept answer: SendResponse then waits for the other side
                // instead of closing.
                SendResponse(btnYes,5);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 2 is the decline answer: SendResponse clears the global request and
                // finishes.
                SendResponse(btnNo,2);
            }
        });

        // Network calls run on this thread, not the UI thread; only the posted runnables touch
        // views or start activities.
        Thread requestWatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running)
                {
                    // A poll happens only while the role's global request is still set. Otherwise
                    // the previous requestStatus is checked again. A decline sent from this screen
                    // nulls createRequestResponse, which stops requester-side polling.
                    if(!receiver && globalAppClass.createRequestResponse != null)
                    {
                        requestStatus = globalAppClass.api.GetRequestById(globalAppClass.userResponse.userData.hash, requestStatus.id, globalAppClass.api_token);
                    }
                    else if (receiver && globalAppClass.incoming_request != null)
                    {
                        requestStatus = globalAppClass.api.GetRequestById(globalAppClass.userResponse.userData.hash, requestStatus.id, globalAppClass.api_token);
                    }

                    // A null reply or an error reply falls to the else branch, which closes the
                    // screen.
                    if(requestStatus != null && !requestStatus.response.error)
                    {
                        if(receiver)
                        {
                            // The receiver sees the requester's selfie and the requester sees the
                            // receiver's. Because the bitmap stays null until a download succeeds,
                            // a failed download is retried on the next poll.
                            if(userBitmap == null)
                                userBitmap = Tools.getBitmapFromURL(requestStatus.user_requester_selfie);
                        }
                        else
                            if(userBitmap == null)
                                userBitmap = Tools.getBitmapFromURL(requestStatus.user_receiver_selfie);

                        // Runs on the thread that created mHandler in onCreate, which is the UI
                        // thread, so setting the image and calling finish are done there.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imgSelfie.setImageBitmap(userBitmap);

                                if(receiver)
                                {
                                    if(requestStatus.state.option == 2) // request declined
                                    {
                                        Tools.Toast(ActivityIncomingSelfie.this, getString(R.string.toast_receiver_declined_request));
                                        finish();
                                    }
                                    else if(requestStatus.state.option == 6) // chat created
                                    {
                                        usersAccepted = true;
                                        final Intent i = new Intent(ActivityIncomingSelfie.this, ActivityChat.class);
                                        // receiver is always true inside this branch, so each
                                        // ternary picks the requester's hash, age and nickname for
                                        // the chat partner.
                                        i.putExtra("hash", receiver ? requestStatus.user_requester.hash : requestStatus.user_receiver.hash);
                                        i.putExtra("age", receiver ? requestStatus.user_requester.age : requestStatus.user_receiver.age);
                                        i.putExtra("nickname", receiver ? requestStatus.user_requester.nickname : requestStatus.user_receiver.nickname);
                                        i.putExtra("request_id", requestStatus.id);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                                else
                                {
                                    if(requestStatus.state.option == 2) // request declined
                                    {
                                        Tools.Toast(ActivityIncomingSelfie.this, getString(R.string.toast_requester_declined_request));
                                        finish();
                                    }
                                    else if(requestStatus.state.option == 6) // chat created
                                    {
                                        usersAccepted = true;
                                        final Intent i = new Intent(ActivityIncomingSelfie.this, ActivityChat.class);
                                        // receiver is always false inside this branch, so each
                                        // ternary picks the receiver's fields; ActivityChat always
                                        // gets the other person's details.
                                        i.putExtra("hash", receiver ? requestStatus.user_requester.hash : requestStatus.user_receiver.hash);
                                        i.putExtra("age", receiver ? requestStatus.user_requester.age : requestStatus.user_receiver.age);
                                        i.putExtra("nickname", receiver ? requestStatus.user_requester.nickname : requestStatus.user_receiver.nickname);
                                        i.putExtra("request_id", requestStatus.id);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        // Shows the requester-declined text in both roles, then closes the screen.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Tools.Toast(ActivityIncomingSelfie.this, getString(R.string.toast_requester_declined_request));
                                finish();
                            }
                        });
                    }

                    try {
                        // Waits 3 seconds between polls. An interrupted sleep is ignored and the
                        // loop carries on while running is true.
                        Thread.sleep(3000); // 3 - seconds
                    }
                    catch (Exception ex)
                    {

                    }
                }
            }
        });
        requestWatcher.start();
    }

    /**
     * Disables the tapped button, sends the status for the role's request id with the user's hash
     * and api_token, and handles the reply in the second runnable. That runnable reads response,
     * which only the first runnable assigns.
     */
    private void SendResponse(final View view, final int status)
    {
        view.setEnabled(false);

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                if(!receiver)
                    response = globalAppClass.api.SendResponse(globalAppClass.userResponse.userData.hash, status, globalAppClass.createRequestResponse.id, globalAppClass.api_token);
                else
                    response = globalAppClass.api.SendResponse(globalAppClass.userResponse.userData.hash, status, globalAppClass.incoming_request.id, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Re-enabled whatever the outcome, so the user can retry after an error.
                view.setEnabled(true);
                if(response.response.error)
                {
                    Tools.ToastError(ActivityIncomingSelfie.this, response.response.message);
                }
                else
                {
                    // The reply replaces the shared createRequestResponse in both roles.
                    globalAppClass.createRequestResponse = response;
                    if(status == 5)
                    {
                        Tools.Toast(ActivityIncomingSelfie.this, getString(R.string.toast_please_wait_for_the_other_side));
                        // After accepting, the decline button is hidden, and the polling loop
                        // decides whether the screen closes (state 2) or moves on to chat (state
                        // 6).
                        btnNo.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        // Clearing the shared request on decline keeps other screens from treating
                        // it as still pending.
                        globalAppClass.createRequestResponse = null;

                        finish();
                    }
                }
            }
        }, ActivityIncomingSelfie.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling thread sees this flag at its next loop check, so it can still run one more
        // poll and post after the screen is gone.
        running = false;
    }
}
