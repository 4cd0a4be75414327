/*
 * Sets a handler on the "appbridge" channel that answers each method Dart calls with
 * notImplemented.
 */
package appbridge;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class AppBridge
{
    public static void register(FlutterEngine flutterEngine, Context context)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "appbridge").setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
