/*
 * Turns an incoming-call broadcast into a launch of IncomingCallActivity. It copies the call type,
 * id, number, name, address and port extras one by one, and any other extras are dropped.
 */
package com.zenrilio.macadosecurity.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IncomingCallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("Voip", "onReceive - fired");

        Intent receiverIntent = new Intent(context, IncomingCallActivity.class);
        receiverIntent.putExtra("type", intent.getStringExtra("type"));
        receiverIntent.putExtra("uuid", intent.getStringExtra("uuid"));
        receiverIntent.putExtra("mobileNumber", intent.getStringExtra("mobileNumber"));
        receiverIntent.putExtra("name", intent.getStringExtra("name"));
        receiverIntent.putExtra("ipAddress", intent.getStringExtra("ipAddress"));
        // A missing port becomes 0 here, and the activity reads it with the same default.
        receiverIntent.putExtra("port", intent.getIntExtra("port", 0));

        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        // CLEAR_TOP with SINGLE_TOP reuses a running call screen instead of stacking another, and
        // the call screen is kept out of the recents list.
        receiverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(receiverIntent);
    }
}
