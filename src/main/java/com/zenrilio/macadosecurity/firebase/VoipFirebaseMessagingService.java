/*
 * Receives Firebase messages and token refreshes. Message data maps are passed to a
 * PushMessageHandler bound to the Firebase plugin channel. On a new token, onNewToken collects the
 * device's ANDROID_ID and the app's package name. It then calls sendPushIdUpdate, which POSTs them
 * as JSON to the server's "device/updatepushid" endpoint on a new background thread. Network
 * errors are only printed. Nothing is retried, so a failed upload leaves the server with the old
 * token until the next refresh.
 */
package com.zenrilio.macadosecurity.firebase;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrilio.macadosecurity.ZenriLioApplication;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import firebasepush.FirebasePushPlugin;

import pushmessages.PushMessageHandler;

import org.json.JSONObject;

public class VoipFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Reads the channel when the service object is constructed, so the handler keeps whatever
     * channel the plugin exposed at that moment.
     */
    private PushMessageHandler pushHandler = new PushMessageHandler(FirebasePushPlugin.getChannel());

    private void sendPushIdUpdate(String packageName, String deviceID, String token)
    {
        // The request runs on its own thread because Android forbids network I/O on the main
        // thread, which is where onNewToken is called.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String baseUrl = ((ZenriLioApplication)getApplication()).getBaseUrl();
                    // The path is appended directly, so the base URL must end with a slash for the
                    // endpoint to form a separate path segment.
                    URL url = new URL(baseUrl + "device/updatepushid");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept","application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // Only UDID, PushID and Make carry real values. Every other field is sent as
                    // zero or an empty string.
                    JSONObject obj = new JSONObject();
                    obj.put("ID", 0);
                    obj.put("UserID", 0);
                    obj.put("UDID", deviceID);
                    obj.put("OSVersion", "");
                    obj.put("Platform", 0);
                    obj.put("PushID", token);
                    obj.put("PushStatusID", 0);
                    obj.put("Make", packageName);
                    obj.put("Model","");
                    obj.put("ApplicationVersion", "");
                    obj.put("BuildVersion", 0);
                    obj.put("DeviceError", "");
                    obj.put("AppID", 0);

                    Log.i("JSON", obj.toString());

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // writeBytes keeps only the low eight bits of each char, so the body matches
                    // UTF-8 only while the JSON holds plain ASCII.
                    os.writeBytes(obj.toString());

                    os.flush();
                    os.close();

                    // Reading the response code completes the request and waits for the server's
                    // reply.
                    Log.i("STATUS", String.valueOf(conn.getResponseCode()));

                    Log.i("MSG" , conn.getResponseMessage());

                    conn.disconnect();
                }
                catch (Exception e)
                {
                    // Any failure, from a malformed URL to a network error, ends here, and the
                    // thread exits.
                    e.printStackTrace();
                }
            }});

        thread.start();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i("FirebaseMsgService", "onMessageReceived");

        Map<String, String> data = remoteMessage.getData();
        pushHandler.handleMessage(getBaseContext(), data);
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        Log.d("FirebaseMsgService", "Refreshed token: " + token);

        // ANDROID_ID identifies the device to the server as its UDID.
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("FirebaseMsgService", "Device Id to update: " + deviceID);

        // Stays empty if the lookup below fails, and the update is still sent with an empty Make.
        String packageName = "";
        PackageManager pm = this.getPackageManager();
        try
        {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            packageName = info.packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        sendPushIdUpdate(packageName, deviceID, token);
    }
}
