/*
 * Lets Dart store the server base URL: setBaseUrl on the "corebridge" channel writes its argument
 * to private shared preferences, and ZenriLioApplication.getBaseUrl reads it from there; any other
 * method gets notImplemented.
 */
package corebridge;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class CoreBridge
{
    public static final String PREFERENCES = "corebridge";
    public static final String BASE_URL = "baseUrl";

    public static void register(FlutterEngine flutterEngine, Context context)
    {
        new MethodChannel(flutterEngine.getDartExecutor(), "corebridge").setMethodCallHandler((call, result) ->
        {
            if ("setBaseUrl".equals(call.method))
            {
                // apply writes to disk in the background. A null argument removes the key, so
                // getBaseUrl falls back to "". A non-String argument makes the cast throw.
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(BASE_URL, (String) call.arguments).apply();
                result.success(null);
            }
            else
            {
                result.notImplemented();
            }
        });
    }
}
