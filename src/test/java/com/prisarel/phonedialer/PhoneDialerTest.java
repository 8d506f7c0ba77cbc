/*
 * Calls PhoneDialer's call action on a fresh MainActivity, with the shadow package manager turning
 * the telephony feature on or off. A number becomes an ACTION_CALL intent with a tel: URI and an
 * OK answer. An empty number opens the call button screen and sends no answer. Without telephony,
 * execute returns false and the page gets a "feature" error.
 */
package com.prisarel.phonedialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.oblatro.homesecurity.MainActivity;
import com.oblatro.homesecurity.TestApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PhoneDialerTest {

	private final MainActivity activity = TestApp.start();
	private final CordovaPlugin plugin = TestApp.pluginManager(activity).getPlugin("PhoneDialer");

	private void telephony(boolean supported) {
		// The plugin checks this feature before dialing; the feature is set per test, before any
		// call.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, supported);
	}

	@Test
	public void dialsTheNumber() throws Exception {
		telephony(true);
		TestApp.Page recorder = new TestApp.Page();
		assertTrue(plugin.execute("call", new JSONArray("[\"5551234\"]"), recorder));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		// The argument is added to the tel: scheme as given, with no formatting.
		assertEquals("tel:5551234", started.getDataString());
		assertEquals(PluginResult.Status.OK.ordinal(), recorder.results.get(0).getStatus());
	}

	@Test
	public void emptyNumberOpensCallButtonAndNoTelephonyAnswersFeature() throws Exception {
		telephony(true);
		TestApp.Page recorder = new TestApp.Page();
		assertTrue(plugin.execute("call", new JSONArray("[\"\"]"), recorder));
		assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(activity).getNextStartedActivity().getAction());
		// The empty number sends no answer, so the same recorder's first result below is the
		// telephony error.
		assertTrue(recorder.results.isEmpty());

		telephony(false);
		// Without telephony, execute returns false even though an error answer is sent.
		assertFalse(plugin.execute("call", new JSONArray("[\"5551234\"]"), recorder));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(PluginResult.Status.ERROR.ordinal(), recorder.results.get(0).getStatus());
		assertEquals("feature", recorder.results.get(0).getStrMessage());
	}
}
