/*
 * Registers the "huaweipush" method channel, whose handler answers every call from Dart with
 * notImplemented.
 */
package huaweipush;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class HuaweiPushPlugin
{
    public static void register(FlutterEngine flutterEngine, Context context)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "huaweipush").setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
