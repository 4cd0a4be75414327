/*
 * Runs one intercom call on two threads. A single-thread executor performs connect, answer and
 * close in the order they are requested; answer then keeps streaming microphone audio until ending
 * is set. A separate thread, started after connecting, plays received audio until the stream ends.
 * The volatile ending flag stops the microphone loop and lets disconnected report at most once.
 * Because the executor has one thread, a close queued by endCall runs only after answerCall's loop
 * has seen ending and returned.
 */
package voipcall;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// A call with the intercom over TCP: "RINGING <uuid>", "ANSWER <uuid>", then 8 kHz 16-bit PCM both ways.
public class VoipClient
{
    /**
     * The sample rate in Hz, shared by microphone and speaker so both ends agree.
     */
    private static final int RATE = 8000;

    /**
     * One thread, so tasks run in submission order: prepareCall's connect always finishes before
     * answerCall writes ANSWER.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private CallEventListener listener;
    private String uuid;
    private volatile Socket socket;
    /**
     * Set by endCall or by the first disconnect and never reset, so after a call ends neither the
     * audio loop nor the disconnect report runs again.
     */
    private volatile boolean ending;

    public void setCallEventListener(CallEventListener listener)
    {
        this.listener = listener;
    }

    public void prepareCall(String uuid, String mobileNumber, String name, String ipAddress, int port)
    {
        // Stored before the task is queued, so every send on the executor sees it.
        this.uuid = uuid;
        sender.execute(() ->
        {
            try
            {
                socket = new Socket(ipAddress, port);
                send("RINGING");
                // The playback thread starts only once RINGING has been written.
                new Thread(this::receive).start();
            }
            catch (IOException e)
            {
                // A failed connect or RINGING write is reported as a disconnect.
                disconnected();
            }
        });
    }

    public void answerCall()
    {
        sender.execute(() ->
        {
            // The minimum buffer size in bytes, reused as the size of each chunk read and sent.
            int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            try
            {
                send("ANSWER");
                microphone.startRecording();
                byte[] buffer = new byte[size];
                while (!ending)
                {
                    // read returns the byte count or a negative error code. Math.max turns an
                    // error such as -3 into a 0-byte write, so the loop keeps checking ending
                    // instead of throwing.
                    socket.getOutputStream().write(buffer, 0, Math.max(0, microphone.read(buffer, 0, size)));
                }
            }
            catch (IOException e)
            {
                disconnected();
            }
            // Reached after a normal stop or an IOException, so the microphone is released on both
            // paths.
            microphone.release();
        });
    }

    public void endCall()
    {
        // Set before the close is queued, so the answer loop exits and frees the single thread.
        // Because disconnected checks this flag, a hang-up started here is not reported back as a
        // disconnect.
        ending = true;
        sender.execute(() ->
        {
            try
            {
                // Closing the socket makes receive's blocking read throw, which ends playback.
                if (socket != null) socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        });
    }

    public void release()
    {
        endCall();
        // shutdown still runs the close task queued just before it.
        sender.shutdown();
    }

    private void send(String command) throws IOException
    {
        // For example, send("RINGING") with uuid "call-1" writes "RINGING call-1\n".
        socket.getOutputStream().write((command + " " + uuid + "\n").getBytes());
    }

    private void receive()
    {
        int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack speaker = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        // Playback starts before any data arrives, so received bytes play as they are written.
        speaker.play();
        byte[] buffer = new byte[size];
        try
        {
            // The loop stops at end of stream (-1). It also stops on 0, which a blocking read
            // returns only for an empty buffer.
            for (int count; (count = socket.getInputStream().read(buffer)) > 0; )
            {
                speaker.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            // the connection is gone
        }
        // The speaker is released on every exit from the loop, and then the drop is reported.
        speaker.release();
        disconnected();
    }

    // once, from whichever thread sees it first
    private synchronized void disconnected()
    {
        // The flag is checked and set under the lock, so the report happens once. If receive and
        // the executor both fail, the first call sets ending and the second returns here; an
        // earlier endCall silences it entirely.
        if (ending) return;
        ending = true;
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("uuid", uuid);
        listener.onCallEvent("disconnected", eventData);
    }
}
