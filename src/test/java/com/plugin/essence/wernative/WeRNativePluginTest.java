/*
 * Calls WeRNativePlugin's actions directly through execute, with a TestApp.Page recording each
 * answer. Every test gets a fresh MainActivity from the field initializers. Settings are checked
 * both through the plugin's read actions and straight in the "Settings" SharedPreferences file.
 * Other tests cover logging out, opening a video URL, stopping the alert player, tracking the
 * foreground flag and rejecting unknown actions.
 */
package com.plugin.essence.wernative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.oblatro.homesecurity.MainActivity;
import com.oblatro.homesecurity.TestApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;


@RunWith(RobolectricTestRunner.class)
public class WeRNativePluginTest {

	private final MainActivity activity = TestApp.start();
	private final CordovaPlugin plugin = TestApp.pluginManager(activity).getPlugin("WeRNativePlugin");

	/**
	 * Fails, with the action name as the message, if execute returns false.
	 */
	private TestApp.Page call(String action, String... args) throws Exception {
		TestApp.Page recorder = new TestApp.Page();
		assertTrue(action, plugin.execute(action, new JSONArray(args), recorder));
		return recorder;
	}

	/**
	 * A read action must answer exactly once, with OK and keepCallback set; the boolean comes back
	 * as the string "true" or "false".
	 */
	private String read(String action) throws Exception {
		TestApp.Page recorder = call(action);
		assertEquals(1, recorder.results.size());
		assertEquals(PluginResult.Status.OK.ordinal(), recorder.results.get(0).getStatus());
		assertTrue(recorder.results.get(0).getKeepCallback());
		return recorder.results.get(0).getMessage();
	}

	private SharedPreferences settings() {
		return activity.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	@Test
	public void settingsAreKeptInSettingsPreferencesAndCleared() throws Exception {
		// Unset settings read as true.
		assertEquals("true", read("isSettingsEnablePushNotifications"));
		assertEquals("true", read("isSettingsPushNotificationsAlarmSound"));

		call("setSettingsEnablePushNotifications", "false");
		// The upper-case value still stores true, as the next read shows, so the comparison
		// ignores case.
		call("setSettingsPushNotificationsAlarmSound", "TRUE");
		assertEquals("false", read("isSettingsEnablePushNotifications"));
		assertEquals("true", read("isSettingsPushNotificationsAlarmSound"));
		// The fallback passed to getBoolean is the opposite of the expected value, so the check
		// fails if the key was never written.
		assertFalse(settings().getBoolean(SharedPreferencesManager.KEY_SETTINGS_ENABLE_PUSH_NOTIFICATIONS, true));
		assertTrue(settings().getBoolean(SharedPreferencesManager.KEY_SETTINGS_PUSH_NOTIFICATIONS_ALARM_SOUND, false));

		// Only "true" stores true.
		call("setSettingsPushNotificationsAlarmSound", "yes");
		// "yes" stores false, not the unset default of true.
		assertEquals("false", read("isSettingsPushNotificationsAlarmSound"));

		call("setLoggedIn", "true");
		// Clears the whole file, logged-in flag included, so both settings read back as true
		// again.
		call("clearNativeStorage");
		assertTrue(settings().getAll().isEmpty());
		assertEquals("true", read("isSettingsEnablePushNotifications"));
		assertEquals("true", read("isSettingsPushNotificationsAlarmSound"));
		assertFalse(WeRNativePlugin.isLoggedIn(activity));
	}

	@Test
	public void loggingOutCancelsTheAppsNotifications() throws Exception {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted directly through NotificationManager, so the only thing that can remove it is the
		// plugin's logout.
		notifications.notify(7, new Notification.Builder(activity).setContentTitle("alarm").build());

		// Mixed case "True" logs the user in.
		call("setLoggedIn", "True");
		assertTrue(settings().getBoolean(SharedPreferencesManager.KEY_IS_LOGGED_IN, false));
		assertEquals(1, shadowOf(notifications).size());

		call("setLoggedIn", "false");
		assertFalse(WeRNativePlugin.isLoggedIn(activity));
		// Logging out cancels every notification the app is showing, including ones the plugin did
		// not post.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void openVideoUrlStartsAViewIntent() throws Exception {
		TestApp.Page recorder = call("openVideoUrl", "http://127.0.0.1:8080/video.mp4");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:8080/video.mp4", started.getDataString());
		// The page gets the plain string OK once the view intent has started.
		assertEquals("OK", recorder.results.get(0).getStrMessage());
	}

	@Test
	public void stopMediaPlayerReleasesTheAlertPlayer() throws Exception {
		// Every data source gets media info, so the player can be prepared whatever source
		// playAlertSound gives it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		// playAlertSound must return true and leave the player it created started.
		assertTrue(MediaManager.getInstance().playAlertSound("notification_alarm_wake_up_clock.wav", true, activity));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

		call("stopMediaPlayer");
		// END means the player was released, not just paused or stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void foregroundFollowsPauseAndResume() throws Exception {
		// A separate controller, so pause and resume here are independent of the activity made by
		// the field initializer.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		assertFalse(WeRNativePlugin.isInForeground());
		controller.resume();
		assertTrue(WeRNativePlugin.isInForeground());

		// A new start initializes the plugin again, which sets the flag after a pause.
		controller.pause();
		TestApp.start();
		assertTrue(WeRNativePlugin.isInForeground());
	}

	@Test
	public void unknownActionReturnsFalse() throws Exception {
		TestApp.Page recorder = new TestApp.Page();
		// An unknown action returns false and sends no answer at all.
		assertFalse(plugin.execute("openSettings", new JSONArray(), recorder));
		assertTrue(recorder.results.isEmpty());
	}
}
