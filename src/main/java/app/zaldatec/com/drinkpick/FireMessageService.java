/*
 * Handles Firebase Cloud Messaging pushes: each message yields a title and body, is broadcast
 * inside the app through LocalBroadcastManager under PUSH_MESSAGE, is announced with the default
 * notification sound and is posted as a system notification that opens ActivityMap. A chat message
 * for the chat LocalStorage marks as active is dropped before any of this. The broadcast carries
 * click false and the notification's intent carries click true, so receivers can tell a live
 * arrival from a tap. LocalStorage is created on the first message.
 */
package app.zaldatec.com.drinkpick;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Random;

public class FireMessageService extends FirebaseMessagingService
{
    public static final String ACTION_SEND_MESSAGE = "PUSH_MESSAGE";
    LocalStorage localStorage;

    /**
     * Returns true only when some running process has IMPORTANCE_FOREGROUND and a process name
     * equal to the package name; a null process list or any exception yields false.
     */
    private boolean isAppInForeground(Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null)
                return false;

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
            {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                {
                    return true;
                }
            }
        }catch (Exception e){}

        return false;
    }

    /**
     * True only when the data's "activity" equals "incoming_request"; a missing key makes get
     * return null, the equals call throws, and the catch turns that into false.
     */
    private boolean activityIsIncomingRequest(RemoteMessage message)
    {
        try
        {
            return (message!=null && message.getData()!=null && message.getData().get("activity").equals("incoming_request"));
        }catch (Exception e)
        {
            return false;
        }
    }

    /**
     * True when the data's activity is "incoming_drinking_buddy_chat" and its user_request_hash
     * equals the stored active chat user; a missing key throws inside the try and yields false.
     */
    private boolean isActiveChatNotification(RemoteMessage message)
    {
        try
        {
            return (message!=null && message.getData()!=null && localStorage!=null && message.getData().get("activity").equals("incoming_drinking_buddy_chat") && message.getData().get("user_request_hash").equals(localStorage.getActiveChatUser()));
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        if (localStorage==null)
        {
            localStorage=new LocalStorage(this);
            String value=localStorage.getActiveChatUser();

            Log.e("DIP","Active chat id: "+value);
        }

        // Returns before the broadcast, the sound and the notification, so the open chat gets
        // nothing from this service.
        if (isActiveChatNotification(remoteMessage))
        {
            return;
        }

        // A push with only a data payload has no notification part: its data's title and message stand in.
        String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : remoteMessage.getData().get("title");
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("message");

        // Delivered only to receivers registered with LocalBroadcastManager in this process,
        // carrying the data payload's fields as extras.
        Intent showMessageIntent = new Intent(ACTION_SEND_MESSAGE)
                .putExtra("app_in_foreground",isAppInForeground(this))
                .putExtra("title",title)
                .putExtra("body",body)
                .putExtra("activity",remoteMessage.getData().get("activity"))
                .putExtra("data",remoteMessage.getData().get("data"))
                .putExtra("click",false)
                .putExtra("place",remoteMessage.getData().get("place"))
                .putExtra("event_id",remoteMessage.getData().get("event_id"))
                .putExtra("user_request_id",remoteMessage.getData().get("user_request_id"))
                .putExtra("user_request_hash",remoteMessage.getData().get("user_request_hash"))
                .putExtra("user_request_tags",remoteMessage.getData().get("user_request_tags"))
                .putExtra("user_request_nickname",remoteMessage.getData().get("user_request_nickname"))
                .putExtra("user_request_age",remoteMessage.getData().get("user_request_age"));

        LocalBroadcastManager.getInstance(this).sendBroadcast(showMessageIntent);

        // A sound failure is printed and ignored so the notification is still posted.
        try
        {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, ActivityMap.class);
        // With CLEAR_TOP and SINGLE_TOP an ActivityMap already in the task is brought forward,
        // activities above it are finished, and it receives this intent through onNewIntent
        // instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // These two are taken from the data payload only, unlike title and body, which prefer the
        // notification part.
        intent.putExtra("notification_message",remoteMessage.getData().get("message"));
        intent.putExtra("notification_title",remoteMessage.getData().get("title"));
        intent.putExtra("app_in_foreground",isAppInForeground(this))
                .putExtra("title",title)
                .putExtra("body",body)
                .putExtra("activity",remoteMessage.getData().get("activity"))
                .putExtra("data",remoteMessage.getData().get("data"))
                .putExtra("click",true)
                .putExtra("place",remoteMessage.getData().get("place"))
                .putExtra("event_id",remoteMessage.getData().get("event_id"))
                .putExtra("user_request_id",remoteMessage.getData().get("user_request_id"))
                .putExtra("user_request_hash",remoteMessage.getData().get("user_request_hash"))
                .putExtra("user_request_tags",remoteMessage.getData().get("user_request_tags"))
                .putExtra("user_request_nickname",remoteMessage.getData().get("user_request_nickname"))
                .putExtra("user_request_age",remoteMessage.getData().get("user_request_age"));

        // A random request code gives each notification its own PendingIntent; with a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier unopened notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"Default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; creating a channel that already exists with the
        // same values changes nothing, so this runs on each message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A random id makes every push appear as a separate notification instead of replacing the
        // previous one.
        notificationManager.notify(new Random().nextInt(),notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
    }
}
