/*
 * Runs the incoming VoIP call screen. onCreate reads the caller details from intent extras,
 * prepares the VoipClient, wakes the screen and wires the buttons. onStart then starts the
 * ringtone and an animated "Connecting" status, once. Accepting first checks RECORD_AUDIO, and may
 * hand the rest to onRequestPermissionsResult, then answers and starts a per-second duration
 * counter. Hang-up, reject and a remote "disconnected" event all go through endCall. It stops the
 * ringing and timers, then closes the screen two seconds later. onDestroy releases the wake lock,
 * the client, the timers and the ringtone.
 */
package com.zenrilio.macadosecurity.voip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrilio.macadosecurity.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import voipcall.CallEventListener;
import voipcall.VoipClient;

public class IncomingCallActivity extends Activity implements CallEventListener
{
    /**
     * Request code that onRequestPermissionsResult checks to pick up the microphone permission
     * answer.
     */
    private static final int MY_PERMISSIONS_RECORD_AUDIO = 198;

    private final int stateIdle = 1;
    private final int stateRinging = 2;
    private final int stateConnecting = 3;
    private final int stateConnected = 4;
    private final int stateDisconnecting = 5;
    private final int stateDisconnected = 6;

    TextView statusText, nameText, timeText;
    RelativeLayout onCallLayout, beforeCallLayout;
    ImageButton endButton, acceptButton, rejectButton;
    Timer connectTimer, durationTimer;
    TimerTask connectTimerTask;
    TimerTask durationTask;

    Ringtone ringtone;
    VoipClient voipClient;
    PowerManager.WakeLock wakeLock;
    /**
     * Set on the first onStart so that ringing and timer scheduling happen once per activity.
     */
    boolean ringStarted;

    String callType;
    String callUuid;
    String mobileNumber;
    String callerName;
    String ipAddress;
    int callPort;

    /**
     * triggeredLocally is false when the remote side has already disconnected, so the client is
     * not told to end a call that is already over.
     */
    private void endCall(boolean triggeredLocally)
    {
        ringtone.stop();
        if (connectTimer != null) connectTimer.cancel();
        if (durationTimer != null) durationTimer.cancel();

        if (triggeredLocally) { voipClient.endCall(); }

        acceptButton.setEnabled(false);
        statusText.setText("Disconnecting...");
        // Both posts run on the UI thread through the view's handler: the status changes at one
        // second and the activity finishes at two.
        statusText.postDelayed(() -> statusText.setText("Disconnected"), 1000);
        statusText.postDelayed(() -> this.finish(), 2000);
    }

    private void acceptCall()
    {
        ringtone.stop();
        // A cancelled Timer cannot be scheduled again, so the "Connecting" animation stops for
        // good here.
        connectTimer.cancel();

        // If permission is missing, this returns early, and answering resumes in
        // onRequestPermissionsResult once the user responds.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.RECORD_AUDIO }, MY_PERMISSIONS_RECORD_AUDIO);
            return;
        }

        onCallLayout.setVisibility(View.VISIBLE);
        beforeCallLayout.setVisibility(View.INVISIBLE);

        voipClient.answerCall();
        statusText.setText("Connected");
        // The first tick comes one second after answering. A TimerTask can be scheduled only once,
        // so a second schedule of durationTask would throw IllegalStateException.
        durationTimer.scheduleAtFixedRate(durationTask, 1000, 1000);
    }

    private void hangUp()
    {
        endCall(true);
    }

    private void rejectCall()
    {
        ringtone.stop();
        connectTimer.cancel();

        endCall(true);
    }

    /**
     * Counts elapsed call time on the Timer's background thread and formats it as two-digit
     * minutes and seconds.
     */
    public class CallDurationTask extends TimerTask
    {
        int seconds, minutes;

        TextView timeLabel;

        public CallDurationTask(TextView labelForTime)
        {
            this.timeLabel = labelForTime;
        }

        @Override
        public void run()
        {
            // Example: after 75 ticks, minutes is 1 and seconds is 15, giving "01:15". Minutes
            // never wrap, so 100 minutes shows as "100:00".
            seconds++;
            if (seconds == 60){
                seconds = 0;
                minutes++;
            }

            String mins = Integer.toString(minutes);
            String secs = Integer.toString(seconds);

            if (mins.length() == 1) {
                mins = "0" + mins;
            }

            if (secs.length() == 1) {
                secs = "0" + secs;
            }

            String time = mins + ":" + secs;

            // Views may only be changed on the UI thread, and run() executes on the Timer thread.
            runOnUiThread (new Runnable()
            {
                @Override
                public void run()
                {
                    timeLabel.setText(time);
                }
            });
        }
    }

    private void wakeScreenAndAcquireLock()
    {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired, not only
        // keeping it on.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "voipapp:CallScreen");
        wakeLock.acquire(1 * 60 * 5 * 1000L); //If lock is not explicitly released, it will be released automatically after 5 minutes

        // From API 27 the activity methods replace the window flags used on older releases to show
        // over the lock screen and turn the display on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    public void onCallEvent(String eventName, HashMap<String, Object> eventData)
    {
        // Only "disconnected" is acted on. The listener may be called off the UI thread, so
        // endCall is posted to it.
        if ("disconnected".equals(eventName))
        {
            runOnUiThread (new Runnable()
            {
                @Override
                public void run()
                {
                    endCall(false);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_incoming);

        try
        {
            voipClient = new VoipClient();
            // Registering here lets remote hang-ups reach onCallEvent.
            voipClient.setCallEventListener(this);
        }
        catch(Exception e)
        {
            this.finish();
        }

        AudioManager audManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // If the device is already in a call, the screen closes without ringing or preparing the
        // client.
        if(audManager.getMode() == AudioManager.MODE_IN_CALL)
        {
            this.finish();
            return;
        }

        Intent startingIntent = getIntent();
        // These extras are copied in by IncomingCallReceiver. A missing port arrives as 0.
        callType = startingIntent.getStringExtra("type");
        callUuid = startingIntent.getStringExtra("uuid");
        mobileNumber = startingIntent.getStringExtra("mobileNumber");
        callerName = startingIntent.getStringExtra("name");
        ipAddress = startingIntent.getStringExtra("ipAddress");
        callPort = startingIntent.getIntExtra("port", 0);

        try
        {
            // If preparation fails, the activity finishes before the wake lock, views and timers
            // are set up, which is why onDestroy null-checks them.
            voipClient.prepareCall(callUuid, mobileNumber, callerName, ipAddress, callPort);
        }
        catch (Exception exc)
        {
            this.finish();
            return;
        }

        wakeScreenAndAcquireLock();

        statusText = findViewById(R.id.txtStatus);
        nameText = findViewById(R.id.txtName);
        timeText = findViewById(R.id.txtTime);

        onCallLayout = findViewById(R.id.cntOnCall);
        beforeCallLayout = findViewById(R.id.cntBeforeCall);
        endButton = findViewById(R.id.btnEnd);
        acceptButton = findViewById(R.id.btnAccept);
        rejectButton = findViewById(R.id.btnReject);

        connectTimer = new Timer();
        // dots cycles through zero to three periods, resetting once it reaches four, so the status
        // reads "Connecting" followed by a growing row of dots.
        connectTimerTask = new TimerTask()
        {
            String dots = "";
            @Override
            public void run()
            {
                runOnUiThread (new Runnable()
                {
                    @Override
                    public void run()
                    {
                        statusText.setText("Connecting" + dots);
                    };
                });

                dots += ".";
                if (dots.length() >= 4) dots = "";
            }
        };
        durationTimer = new Timer();
        durationTask = new CallDurationTask(timeText);

        onCallLayout.setVisibility(View.INVISIBLE);
        beforeCallLayout.setVisibility(View.VISIBLE);

        statusText.setText("Connecting...");
        nameText.setText(callerName);
        timeText.setText("00:00");

        // Uses the device's default ringtone. It starts in onStart, not here.
        ringtone = RingtoneManager.getRingtone(this , RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

        endButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { hangUp(); }
        });

        rejectButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { rejectCall(); }
        });

        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { acceptCall(); }
        });
    }

    @Override
    protected void onDestroy()
    {
        Log.i("Voip", "ondestroy");

        // Each resource is checked because onCreate can finish before creating it.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (voipClient != null) voipClient.release();
        if (connectTimer != null) connectTimer.cancel();
        if (durationTimer != null) durationTimer.cancel();

        if (ringtone != null) ringtone.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_RECORD_AUDIO: // If request is cancelled, the result arrays are empty.
                // A denial, or a cancelled prompt, ends the call as if the user had hung up.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    // permission was not granted
                    endCall(true);
                    return;
                }

                // permission was granted
                break;
        }

        // accept the call
        onCallLayout.setVisibility(View.VISIBLE);
        beforeCallLayout.setVisibility(View.INVISIBLE);

        // Repeats the answering steps at the end of acceptCall, run here after permission was
        // granted.
        voipClient.answerCall();
        statusText.setText("Connected");
        durationTimer.scheduleAtFixedRate(durationTask, 1000, 1000);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // onStart runs each time the screen becomes visible again. Without this guard the ringtone
        // would restart, and rescheduling connectTimerTask would throw.
        if (ringStarted) return;
        ringStarted = true;
        ringtone.play();
        // The first status update comes after 500 ms, then one every 750 ms.
        connectTimer.scheduleAtFixedRate(connectTimerTask, 500, 750);
    }
}
