/*
 * Robolectric tests that drive the app on the JVM. They launch MainActivity, deliver Firebase and
 * Huawei push messages, set the base URL through the corebridge channel and run whole intercom
 * calls against a local Intercom thread. JUnit builds a new instance for each test, so the
 * application, a launched MainActivity's DartExecutor and a Firebase service are fresh every time.
 * Work posted to the main looper runs only when a test idles it, which lets tests check state
 * before and after a post. waitFor polls conditions that depend on socket threads, and the call
 * tests reach the ringing screen through ringShowsTheCaller.
 */
package com.zenrilio.macadosecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.framework.network.grs.h.g.a;
import com.zenrilio.macadosecurity.firebase.VoipFirebaseMessagingService;
import com.zenrilio.macadosecurity.huawei.HuaweiPushMessagingService;
import com.zenrilio.macadosecurity.voip.IncomingCallActivity;
import com.zenrilio.macadosecurity.voip.IncomingCallReceiver;
import intercom.Intercom;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MacadoSecurityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built when each test instance is created, so every test starts with a set-up MainActivity.
     * Its DartExecutor records the handlers registered and the calls sent to Dart.
     */
    private final DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    /**
     * The service is only created, not bound; tests call its callbacks directly.
     */
    private final VoipFirebaseMessagingService firebase = Robolectric.buildService(VoipFirebaseMessagingService.class).create().get();
    /**
     * Message data that the tests fill in and pass to the services.
     */
    private final Map<String, String> data = new HashMap<>();
    /**
     * Set by ringShowsTheCaller, which each call test runs first.
     */
    private Intercom intercom;
    private IncomingCallActivity activity;

    @Test
    public void launchRegistersTheEightBridges()
    {
        // Sorting by name makes the check independent of registration order. Handlers are keyed by
        // channel name, so a name registered twice would appear once.
        assertEquals("[activitybridge, appbridge, corebridge, devicebridge, firebasepush, huaweipush, huaweipush/notification, utilbridge]",
                new TreeSet<>(dart.handlers.keySet()).toString());
    }

    @Test
    public void notificationTapGoesToDartOnLaunchAndOnResume()
    {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Visitor");
        Intent tap = new Intent().putExtra("NOTIFICATION", bundle);
        // A separate activity is launched with the tap intent and then given it again through
        // newIntent. Its engine has its own DartExecutor, which hides the field.
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class, tap).setup().newIntent(tap).get().getFlutterEngine().getDartExecutor();
        // The launch is expected to send onLaunch and the new intent onResume, each to the
        // Firebase channel before the Huawei one.
        assertEquals("[firebasepush onLaunch {title=Visitor}, huaweipush/notification onLaunch {title=Visitor}, "
                + "firebasepush onResume {title=Visitor}, huaweipush/notification onResume {title=Visitor}]",
                dart.sentToDart.toString());
    }

    @Test
    public void messageBecomesNotificationAndGoesToDartOnTheMainLooper()
    {
        data.put("title", "Visitor");
        firebase.onMessageReceived(new RemoteMessage(data));

        // Robolectric's shadow lists the posted notifications; the first one is this message's.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Visitor", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Visitor", tap.getBundleExtra("NOTIFICATION").getString("title"));
        // Nothing has reached Dart yet, because onMessage is posted to the main looper and
        // Robolectric runs it only when idled.
        assertEquals("[]", dart.sentToDart.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Expected only on the Firebase channel.
        assertEquals("[firebasepush onMessage {title=Visitor}]", dart.sentToDart.toString());
    }

    @Test
    public void callMessageOpensTheCallScreenThroughEitherService()
    {
        // Every push value is a string, including the port; PushMessageHandler parses the port to
        // an int.
        for (String key : new String[] { "uuid", "mobileNumber", "name", "ipAddress" })
        {
            data.put(key, key + "-value");
        }
        data.put("type", "call");
        data.put("port", "5060");
        firebase.onMessageReceived(new RemoteMessage(data));
        // The same map goes through the Huawei service and its own RemoteMessage type.
        Robolectric.buildService(HuaweiPushMessagingService.class).create().get().onMessageReceived(new com.huawei.hms.push.RemoteMessage(data));
        // Idling delivers both queued broadcasts.
        shadowOf(Looper.getMainLooper()).idle();

        // One started activity is expected per service, in delivery order.
        for (int service = 0; service < 2; service++)
        {
            Intent started = shadowOf(app).getNextStartedActivity();
            // The port must arrive as an int extra: 5060, not the string "5060".
            assertEquals(".voip.IncomingCallActivity 5060", started.getComponent().getShortClassName() + " " + started.getIntExtra("port", 0));
            for (String key : data.keySet())
            {
                // String.valueOf lets the int port compare equal to its original string.
                assertEquals(data.get(key), String.valueOf(started.getExtras().get(key)));
            }
        }
    }

    @Test
    public void newTokenIsPostedToTheBaseUrlThatDartSet() throws Exception
    {
        ApiServer api = new ApiServer();
        // Calls the corebridge handler the way Dart would, so the token post should go to this
        // server.
        dart.invoke("corebridge", "setBaseUrl", api.getBaseUrl());
        // Robolectric lets the test set ANDROID_ID, which the post is expected to send as UDID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        firebase.onNewToken("token-42");
        // The post runs off the test thread, so the test polls until the server has recorded it.
        waitFor(() -> !api.requests.isEmpty());
        api.stop();

        // ApiServer stores each request as "METHOD path", a newline, then the body. This split
        // yields the request line and the JSON, provided the body is on one line.
        String[] request = api.requests.get(0).split("\n");
        assertEquals("POST /device/updatepushid", request[0]);
        JSONObject body = new JSONObject(request[1]);
        // Make is expected to be the package name.
        assertEquals("device-7 token-42 com.zenrilio.macadosecurity", body.getString("UDID") + " " + body.getString("PushID") + " " + body.getString("Make"));
    }

    @Test
    public void grsFactoryTrustsTheStoreAndVerifierChecksTheHostName() throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // A PKCS12 store from the test resources holds the server's key and certificate.
        keys.load(getClass().getResourceAsStream("/localhost.p12"), "password".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "password".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes a free port, and the loopback address keeps the server local to the test.
        ServerSocket listener = server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The server side must accept the connection and read before its half of the TLS handshake
        // runs. It does this on another thread so the test thread can connect.
        ForkJoinPool.commonPool().submit(() -> listener.accept().getInputStream().read());

        SSLSocket socket = (SSLSocket) a.a(app).createSocket(listener.getInetAddress(), listener.getLocalPort());
        socket.startHandshake();
        assertTrue(a.a().verify("localhost", socket.getSession()));
        assertFalse(a.a().verify("grs.example.com", socket.getSession()));
        socket.close();
        listener.close();
    }

    private void ringShowsTheCaller() throws Exception
    {
        // Registers the default ringtone with Robolectric's media player shadow, which otherwise
        // rejects an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo());
        // Listens on a free loopback port from construction onward, ready for the app's
        // connection.
        intercom = new Intercom();
        // port is put as an int, the same way handleMessage sends it.
        app.sendBroadcast(new Intent(app, IncomingCallReceiver.class).putExtra("uuid", "call-1").putExtra("name", "Front door")
                .putExtra("ipAddress", "localhost").putExtra("port", intercom.getPort()));
        // Runs the receiver, which is expected to start IncomingCallActivity.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the started activity through a stop and a restart before the checks, so they must
        // hold after a full lifecycle round.
        activity = Robolectric.buildActivity(IncomingCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().restart().resume().get();
        // RINGING arrives over the socket on another thread, hence the wait.
        waitFor(() -> intercom.lines.contains("RINGING call-1"));
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());
        // Before answering, only the pre-call panel is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cntBeforeCall).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cntOnCall).getVisibility());
    }

    /**
     * Up to 100 rounds of 50 ms, about five seconds in all. The real sleep lets socket threads
     * make progress, and advancing the looper runs posted and delayed main-thread work. The final
     * assert fails the test if the condition never held.
     */
    private void waitFor(BooleanSupplier condition) throws Exception
    {
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(int button)
    {
        activity.findViewById(button).performClick();
    }

    private void answerMicrophone(int result)
    {
        click(R.id.btnAccept);
        // Robolectric shows no permission dialog, so the result goes to the activity directly,
        // with request code 198 and only the grant result filled in.
        activity.onRequestPermissionsResult(198, null, new int[] { result });
    }

    private void assertEndedWithoutAnswer() throws Exception
    {
        // The activity should close and the intercom thread should end, which means its socket was
        // closed.
        waitFor(activity::isFinishing);
        waitFor(() -> !intercom.isAlive());
        // Only the RINGING line arrived, so no ANSWER was ever sent.
        assertEquals("[RINGING call-1]", intercom.lines.toString());
    }

    @Test
    public void acceptTalksCountsAndEndCloses() throws Exception
    {
        ringShowsTheCaller();
        answerMicrophone(PackageManager.PERMISSION_GRANTED);
        // Accepting hides the pre-call panel at once.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cntBeforeCall).getVisibility());
        // Audio bytes counted after ANSWER show that microphone data reached the intercom.
        waitFor(() -> intercom.lines.contains("ANSWER call-1") && intercom.audioBytes > 0);
        // The timer text needs about a second of looper time to reach 00:01.
        waitFor(() -> ((TextView) activity.findViewById(R.id.txtTime)).getText().toString().equals("00:01"));

        click(R.id.btnEnd);
        // The status changes synchronously on the click, before the call has closed.
        assertEquals("Disconnecting...", ((TextView) activity.findViewById(R.id.txtStatus)).getText().toString());
        waitFor(activity::isFinishing);
        // The intercom ending shows that the app closed the socket.
        waitFor(() -> !intercom.isAlive());
    }

    @Test
    public void intercomHangingUpClosesTheScreen() throws Exception
    {
        ringShowsTheCaller();
        answerMicrophone(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> intercom.lines.contains("ANSWER call-1"));
        // Closing the intercom's side ends VoipClient's read loop, which reports the disconnect;
        // that should close the screen.
        intercom.hangUp();
        waitFor(activity::isFinishing);
    }

    @Test
    public void rejectOrRefusedMicrophoneEndsWithoutAnswer() throws Exception
    {
        // Two calls in one test; each ringShowsTheCaller replaces intercom and activity.
        ringShowsTheCaller();
        click(R.id.btnReject);
        assertEndedWithoutAnswer();
        ringShowsTheCaller();
        // A denied microphone is expected to end the call just as Reject does.
        answerMicrophone(PackageManager.PERMISSION_DENIED);
        assertEndedWithoutAnswer();
    }
}
