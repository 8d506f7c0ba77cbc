/*
 * Replacement for the push plugin's GCMIntentService (com.plugin.gcm), which no registry serves:
 * only what this app calls. It is not the plugin itself.
 */
package com.plugin.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The push plugin's handler. It only logs the push: the notification is left to the app's own
 * handler.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Log.d(TAG, "onMessage: " + intent.getExtras());
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "onError: " + errorId);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered: " + registrationId);
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "onUnregistered: " + registrationId);
	}
}
