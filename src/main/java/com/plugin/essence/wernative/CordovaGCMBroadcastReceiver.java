/*
 * Sends received GCM broadcasts to GCMIntentService in this package, which it names by its fully
 * qualified class name.
 */
package com.plugin.essence.wernative;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class CordovaGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.plugin.essence.wernative.GCMIntentService";
	}

}
