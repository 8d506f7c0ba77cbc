/*
 * Replacement for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which no
 * registry serves: only what this app calls. It is not the library itself.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service that getGCMIntentServiceClassName names with the broadcast's intent.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
		setResult(android.app.Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
