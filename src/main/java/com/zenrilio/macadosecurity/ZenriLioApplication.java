/*
 * Application class that reads back the base URL that Dart stored through CoreBridge; it is an
 * empty string until setBaseUrl has run.
 */
package com.zenrilio.macadosecurity;

import android.app.Application;

import corebridge.CoreBridge;

public class ZenriLioApplication extends Application
{
    // as Dart set it through corebridge
    public String getBaseUrl()
    {
        return getSharedPreferences(CoreBridge.PREFERENCES, MODE_PRIVATE).getString(CoreBridge.BASE_URL, "");
    }
}
