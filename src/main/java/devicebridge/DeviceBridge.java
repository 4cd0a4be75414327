/*
 * Registers the "devicebridge" method channel with a handler that answers every call from Dart
 * with notImplemented.
 */
package devicebridge;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class DeviceBridge
{
    public static void register(FlutterEngine flutterEngine, Context context)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "devicebridge").setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
