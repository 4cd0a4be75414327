/*
 * Receives Huawei push messages and passes their data map to a PushMessageHandler. That handler is
 * bound to the NotificationHandler channel, so Huawei and Firebase messages go through the same
 * handling code.
 */
package com.zenrilio.macadosecurity.huawei;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

import huaweipush.NotificationHandler;
import pushmessages.PushMessageHandler;

public class HuaweiPushMessagingService extends HmsMessageService
{
    private PushMessageHandler pushHandler = new PushMessageHandler(NotificationHandler.getChannel());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i("FirebaseMsgService", "onMessageReceived");

        Map<String, String> data = remoteMessage.getDataOfMap();

        // Passes the service itself as the Context, while the Firebase service passes its base
        // context.
        pushHandler.handleMessage(this, data);
    }

}
