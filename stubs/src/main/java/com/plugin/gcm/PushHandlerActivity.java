/*
 * Replacement for the push plugin's PushHandlerActivity (com.plugin.gcm), which no registry
 * serves: only what this app calls. It is not the plugin itself.
 */
package com.plugin.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a push notification: brings the app's launcher activity forward with the push's
 * extras and finishes.
 */
public class PushHandlerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launch.putExtra("pushBundle", getIntent().getBundleExtra("pushBundle"));
			startActivity(launch);
		}
		finish();
	}
}
