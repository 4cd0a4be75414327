/*
 * Keeps the "huaweipush/notification" channel in a static field, so handleNotification can pass a
 * tapped notification's bundle to Dart through PushMessageHandler. Call register first, because
 * the field is null until then. Each register swaps in the newer engine's channel.
 */
package huaweipush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import pushmessages.PushMessageHandler;

public class NotificationHandler
{
    private static MethodChannel channel;

    public static void register(FlutterEngine flutterEngine, Context context, Activity activity)
    {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "huaweipush/notification");
        channel.setMethodCallHandler((call, result) -> result.notImplemented());
    }

    public static MethodChannel getChannel()
    {
        return channel;
    }

    public static void handleNotification(boolean launched, Bundle bundle)
    {
        PushMessageHandler.sendNotification(channel, launched, bundle);
    }
}
