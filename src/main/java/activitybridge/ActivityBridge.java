/*
 * Registers the "activitybridge" method channel on the engine's Dart executor, with a handler that
 * answers each call from Dart with notImplemented.
 */
package activitybridge;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class ActivityBridge
{
    public static void register(FlutterEngine flutterEngine, Context context, Activity activity)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "activitybridge").setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
