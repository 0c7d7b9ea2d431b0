/*
 * Polls the server every 3 seconds on a background thread started in the constructor, in a loop
 * that never exits, fetching active requests and nearby places for the signed-in user at their
 * last known location. Each successful poll updates the active pick count on ActivityMap and, when
 * the incoming request has state option 9, posts a system notification and, if the map is in
 * front, shows DialogIncomingRequest. The dialog's accept callback checks the request is still
 * active, sends response 3 and opens ActivitySelfie; decline sends 2. A poll with no request
 * closes an open dialog.
 */
package app.zaldatec.com.drinkpick;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.dialogs.DialogIncomingRequest;

public class TempService
{
    /**
     * Milliseconds slept at the end of each loop pass, so the real period is 3 s plus the time the
     * request takes.
     */
    private static final int refresh_time=3000;

    /**
     * Active pick id from the latest successful poll, written on the poll thread.
     */
    public int active_request_id;
    /**
     * Request from the latest successful poll, null when none is pending; the accept path rereads
     * it to detect a request that vanished while the dialog was open.
     */
    public Classes.CreateRequestResponse incoming_request;
    private GlobalAppClass globalAppClass;
    private Handler mHandler;
    /**
     * Replaced on every poll; starts as an empty response so it is non-null before the first poll.
     */
    private Classes.GetActiveRequestsAndNearbyPlacesResponse backgroundResponse;
    /**
     * Result of the status check in the accept path; the background step sets it to null to tell
     * the UI step that accepting must not go on.
     */
    private Classes.CreateRequestResponse statusCheck;

    private ActivityMap activity;

    private DialogIncomingRequest dialogIncomingRequest;
    /**
     * Set by ShowNotification and null until the first notification, hence the null checks before
     * cancelAll.
     */
    NotificationManager notificationManager;
    /**
     * Result of the latest SendResponse, read by the BackgroundWorker UI callbacks after their
     * background step.
     */
    private Classes.CreateRequestResponse setStatusResponse;

    /**
     * The loop and callbacks read this field each time, so they use the new activity from then on;
     * dialogIncomingRequest is not rebuilt here and keeps the activity it was created with.
     */
    public void setActivity(ActivityMap activity)
    {
        this.activity = activity;
    }

    /**
     * Must be constructed on a thread with a Looper, because mHandler binds to it and later posts
     * run there.
     */
    public TempService(ActivityMap mapActivity)
    {
        this.backgroundResponse=new Classes.GetActiveRequestsAndNearbyPlacesResponse();
        this.active_request_id=0;
        this.globalAppClass=(GlobalAppClass)mapActivity.getApplication();
        this.mHandler=new Handler();
        this.activity=mapActivity;
        this.dialogIncomingRequest=new DialogIncomingRequest(mapActivity);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    // Until Init has built api and sign-in has filled userResponse, each pass only
                    // sleeps.
                    if (globalAppClass!=null && globalAppClass.api!=null && globalAppClass.userResponse!=null && globalAppClass.userResponse.userData!=null)
                    {
                        Location location=globalAppClass.gpsListener.getLastKnownLocation();

                        // Without a known location this round is skipped.
                        if (location!=null)
                        {
                            // The server is polled only while the user's app_type option is 2.
                            if (globalAppClass.userResponse.userData.app_type!=null && globalAppClass.userResponse.userData.app_type.option==2)
                            {
                                backgroundResponse=globalAppClass.api.GetActiveRequestsAndNearbyPlaces(globalAppClass.userResponse.userData.hash,location.getLatitude(),location.getLongitude(),globalAppClass.api_token);
                                // On an error response, active_request_id and incoming_request
                                // keep their previous values.
                                if (!backgroundResponse.response.error)
                                {
                                    active_request_id = backgroundResponse.active_pick_id;
                                    incoming_request = backgroundResponse.request;

                                    // Runs on the handler's thread and reads backgroundResponse
                                    // when it runs, by which time a later poll may have replaced
                                    // it.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            activity.SetActivePickCount(backgroundResponse.active_pick_id);
                                        }
                                    });


                                    if (incoming_request!=null)
                                    {
                                        // Only state option 9 leads to the notification and
                                        // dialog; this block runs again on every poll while the
                                        // server keeps returning that state.
                                        if (incoming_request.state!=null && incoming_request.state.option==9 && activity!=null)
                                        {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    if (dialogIncomingRequest==null)
                                                        dialogIncomingRequest=new DialogIncomingRequest(activity);

                                                    // The request this dialog shows; the poll may clear incoming_request meanwhile.
                                                    final Classes.CreateRequestResponse shownRequest=incoming_request;

                                                    // The notification is posted even when the map is
                                                    // not in front; only the sound and the dialog need
                                                    // it in front.
                                                    ShowNotification(incoming_request.user_requester.nickname);

                                                    if (!activity.activity_in_front)
                                                        return;

                                                    globalAppClass.sounds.PlayNotification();
                                                    dialogIncomingRequest.ShowDialog(

                                                            //Response true Runnable
                                                            new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {

                                                                    // A later poll found no pending request, so the
                                                                    // offer is treated as timed out.
                                                                    if (incoming_request==null)
                                                                    {
                                                                        Tools.Toast(activity,activity.getString(R.string.accepted_request_timeout));
                                                                        dialogIncomingRequest.CloseDialog();
                                                                        return;
                                                                    }

                                                                    // The network calls run on BackgroundWorker's
                                                                    // thread; the second Runnable runs on the main
                                                                    // thread after the loading dialog closes.
                                                                    new BackgroundWorker(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    // Uses shownRequest.id rather than incoming_request,
                                                                                    // which the poll thread can change meanwhile.
                                                                                    statusCheck=globalAppClass.api.GetRequestById(globalAppClass.userResponse.userData.hash,shownRequest.id,globalAppClass.api_token);


                                                                                    // Response 3 is sent only when the check succeeded,
                                                                                    // a request is still pending and the server reports
                                                                                    // it active; every other case nulls statusCheck so
                                                                                    // the UI step shows the timeout toast.
                                                                                    if (!statusCheck.response.error && incoming_request!=null)
                                                                                    {
                                                                                        if (statusCheck.active)
                                                                                            setStatusResponse=globalAppClass.api.SendResponse(globalAppClass.userResponse.userData.hash,3,shownRequest.id,globalAppClass.api_token);
                                                                                        else
                                                                                            statusCheck=null;
                                                                                    }
                                                                                    else
                                                                                        statusCheck=null;
                                                                                }
                                                                            },

                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    // A null statusCheck means the check failed or the
                                                                                    // request is no longer active.
                                                                                    if (statusCheck==null)
                                                                                    {
                                                                                        Tools.Toast(activity,activity.getString(R.string.accepted_request_timeout));
                                                                                        dialogIncomingRequest.CloseDialog();
                                                                                    }
                                                                                    else
                                                                                    if (!setStatusResponse.response.error && backgroundResponse!=null && incoming_request!=null)
                                                                                    {
                                                                                        // Clears all of the app's notifications, including
                                                                                        // the incoming-request one.
                                                                                        if (notificationManager!=null)
                                                                                            notificationManager.cancelAll();

                                                                                        // Hands the requester and the request to
                                                                                        // GlobalAppClass for ActivitySelfie, which is opened
                                                                                        // with receiver set to true.
                                                                                        globalAppClass.selected_want_to_contact_user=incoming_request.user_requester;
                                                                                        globalAppClass.incoming_request=incoming_request;
                                                                                        dialogIncomingRequest.CloseDialog();
                                                                                        activity.startActivity(new Intent(activity,ActivitySelfie.class).putExtra("receiver",true));
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        // The send failed or the request disappeared; the
                                                                                        // toast shows and the dialog stays open.
                                                                                        Tools.Toast(activity,activity.getString(R.string.accepted_request_timeout));
                                                                                    }

                                                                                }
                                                                            },activity);

                                                                }
                                                            },

                                                            //Response false Runnable
                                                            new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    // Decline sends response 2 for the request the
                                                                    // dialog showed.
                                                                    new BackgroundWorker(new Runnable() {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            setStatusResponse=globalAppClass.api.SendResponse(globalAppClass.userResponse.userData.hash,2,shownRequest.id,globalAppClass.api_token);
                                                                        }
                                                                    },
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    if (notificationManager!=null)
                                                                                        notificationManager.cancelAll();

                                                                                    // On error the server's message is shown and the
                                                                                    // dialog stays open; on success it closes.
                                                                                    if (setStatusResponse.response.error)
                                                                                    {
                                                                                        Tools.ToastError(activity,setStatusResponse.response.message);
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        dialogIncomingRequest.CloseDialog();
                                                                                    }
                                                                                }
                                                                            },activity);
                                                                }
                                                            },incoming_request.user_requester,globalAppClass.keyValuesResponse);
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        // No pending request: an open dialog is closed, posted to
                                        // the handler's thread because dialog views must be
                                        // touched on the thread that owns them.
                                        if (dialogIncomingRequest!=null && dialogIncomingRequest.isVisible())
                                        {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    dialogIncomingRequest.CloseDialog();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // An interrupted sleep is ignored and the loop goes on.
                    try{Thread.sleep(refresh_time);}catch (Exception e){}
                }
            }
        }).start();


    }

    /**
     * On API 26 and later creates a high-importance channel with red lights; the builder must use
     * the same channel id. The nickname replaces the "[user]" placeholder in the message string,
     * and tapping opens ActivityMap. The fixed notification id makes each call replace the
     * previous notification instead of adding another, so repeated polls in state 9 show a single
     * notification.
     */
    public void ShowNotification(String nickname)
    {


        notificationManager=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel=new NotificationChannel("321321321","zaldatec", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(activity,"321321321");
        notificationBuilder.setContentTitle(activity.getString(R.string.notification_title));
        notificationBuilder.setContentText(activity.getString(R.string.notification_incoming_request).replace("[user]",nickname));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(activity, 0, new Intent(activity, ActivityMap.class),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        Notification notification=notificationBuilder.build();
        notificationManager.notify(32321,notification);
    }
}
