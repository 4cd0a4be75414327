// Stand-in for the intercom: takes one call on loopback, keeps its lines, echoes its audio.
package intercom;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Intercom extends Thread
{
    public final List<String> lines = new CopyOnWriteArrayList<>();
    public volatile long audioBytes;
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private volatile Socket call;

    public Intercom() throws IOException
    {
        start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    @Override
    public void run()
    {
        try (ServerSocket listener = server; Socket socket = listener.accept())
        {
            call = socket;
            DataInputStream input = new DataInputStream(call.getInputStream());
            byte[] audio = new byte[1024];
            String line;
            while ((line = input.readLine()) != null)
            {
                lines.add(line);
                for (int count; line.startsWith("ANSWER") && (count = input.read(audio)) > 0; )
                {
                    audioBytes += count;
                    call.getOutputStream().write(audio, 0, count);
                }
            }
        }
        catch (IOException e)
        {
            // the call is over
        }
    }

    public void hangUp() throws IOException
    {
        call.close();
    }
}
