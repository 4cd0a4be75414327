/*
 * Turns incoming push data into app behaviour. For a "call" message, handleMessage broadcasts the
 * call details to IncomingCallReceiver and stops there. Any other message becomes a
 * high-importance notification whose tap reopens MainActivity with the data in a "NOTIFICATION"
 * bundle; when the instance has a channel, the data also goes to Dart as onMessage. The static
 * sendNotification works the other way: the push plugins use it to forward a tapped notification's
 * bundle to Dart.
 */
package pushmessages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenrilio.macadosecurity.MainActivity;
import com.zenrilio.macadosecurity.voip.IncomingCallReceiver;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public class PushMessageHandler
{
    /**
     * May be null; such an instance shows notifications but sends nothing to Dart.
     */
    private final MethodChannel channel;

    public PushMessageHandler(MethodChannel channel)
    {
        this.channel = channel;
    }

    // a tapped notification's data to Dart: onLaunch when it started the app, else onResume
    public static void sendNotification(MethodChannel channel, boolean launched, Bundle bundle)
    {
        HashMap<String, Object> data = new HashMap<>();
        // Keys and values are copied as they are; the bundle must not be null.
        for (String key : bundle.keySet())
        {
            data.put(key, bundle.get(key));
        }
        channel.invokeMethod(launched ? "onLaunch" : "onResume", data);
    }

    public void handleMessage(Context context, Map<String, String> data)
    {
        // Only type "call" takes this path; putting the literal first also copes with a missing
        // type.
        if ("call".equals(data.get("type")))
        {
            Intent intent = new Intent(context, IncomingCallReceiver.class);
            // Keys absent from the data become null extras.
            for (String key : new String[] { "type", "uuid", "mobileNumber", "name", "ipAddress" })
            {
                intent.putExtra(key, data.get(key));
            }
            // Push data is all strings, so the port is parsed here. A missing or non-numeric port
            // throws NumberFormatException before anything is broadcast.
            intent.putExtra("port", Integer.parseInt(data.get("port")));
            context.sendBroadcast(intent);
            // A call message never also produces a notification or an onMessage.
            return;
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(context, MainActivity.class).putExtra("NOTIFICATION", bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time, cut to its low 32 bits, is both the notification id and the request
        // code. Each message therefore gets its own notification and its own PendingIntent,
        // instead of reusing an earlier one with stale extras. Two messages in the same
        // millisecond would share them.
        int id = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent tap = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Re-creating the existing "messages" channel keeps its current settings, so this can run
        // on every message.
        manager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_HIGH));
        // A missing title or body key leaves that text empty.
        manager.notify(id, new Notification.Builder(context, "messages")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setContentIntent(tap)
                .build());

        if (channel != null)
        {
            // Flutter takes calls on the main thread
            new Handler(Looper.getMainLooper()).post(() -> channel.invokeMethod("onMessage", data));
        }
    }
}
