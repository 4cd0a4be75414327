/*
 * Flutter host activity that registers the native bridge and push plugins on the engine, then
 * passes notification payloads to the push handlers. A payload is a Bundle stored under the
 * "NOTIFICATION" extra. It is read from the launch intent in onCreate and from later intents in
 * onNewIntent.
 */
package com.zenrilio.macadosecurity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import activitybridge.ActivityBridge;
import appbridge.AppBridge;
import corebridge.CoreBridge;
import devicebridge.DeviceBridge;
import firebasepush.FirebasePushPlugin;
import huaweipush.HuaweiPushPlugin;
import huaweipush.NotificationHandler;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import utilbridge.UtilBridge;

public class MainActivity extends FlutterActivity
{
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine)
    {
        super.configureFlutterEngine(flutterEngine);

        // Each plugin is registered with the base context, and a few also get this activity. All
        // are registered before Dart code can call them.
        FirebasePushPlugin.register(flutterEngine, getBaseContext(), this);
        UtilBridge.register(flutterEngine, getBaseContext());
        DeviceBridge.register(flutterEngine, getBaseContext());
        AppBridge.register(flutterEngine, getBaseContext());
        CoreBridge.register(flutterEngine, getBaseContext());
        HuaweiPushPlugin.register(flutterEngine, getBaseContext());
        NotificationHandler.register(flutterEngine, getBaseContext(), this);
        ActivityBridge.register(flutterEngine, getBaseContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.e("Startup", "oncreate");

        Intent intent = getIntent();
        if (intent != null)
        {
            // A launch without a notification has no such extra, and then neither handler is
            // called.
            Bundle bundle = intent.getBundleExtra("NOTIFICATION");

            if (bundle != null)
            {
                Log.e("Startup", "bundle is not empty");
                // The flag is true here, for the intent that created the activity, and false in
                // onNewIntent, so both handlers can tell a cold start from a tap while the app is
                // already running.
                FirebasePushPlugin.handleNotification(true, bundle);
                NotificationHandler.handleNotification(true, bundle);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // The new intent is read here, not getIntent(), which still holds the intent that first
        // launched the activity.
        Bundle bundle = intent.getBundleExtra("NOTIFICATION");

        if (bundle != null)
        {
            FirebasePushPlugin.handleNotification(false, bundle);
            NotificationHandler.handleNotification(false, bundle);
        }
    }
}
