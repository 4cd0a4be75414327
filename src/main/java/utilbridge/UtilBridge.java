/*
 * Registers the "utilbridge" channel with a handler that answers each call from Dart with
 * notImplemented.
 */
package utilbridge;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class UtilBridge
{
    public static void register(FlutterEngine flutterEngine, Context context)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "utilbridge").setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
