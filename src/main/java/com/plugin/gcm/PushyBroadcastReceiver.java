/*
 * Forwards each received broadcast to two GCMIntentService classes, first the one in this package
 * and then the wernative one, creating a new instance of each per broadcast.
 */
package com.plugin.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMIntentService _ngcmis = new GCMIntentService();
        _ngcmis.onMessage(context, intent);

        com.plugin.essence.wernative.GCMIntentService _gcmis = new com.plugin.essence.wernative.GCMIntentService();
        _gcmis.onMessage(context, intent);
    }
}
