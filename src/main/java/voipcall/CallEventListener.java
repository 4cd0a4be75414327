/*
 * VoipClient reports call events through it: an event name plus a data map.
 */
package voipcall;

import java.util.HashMap;

public interface CallEventListener
{
    void onCallEvent(String eventName, HashMap<String, Object> eventData);
}
