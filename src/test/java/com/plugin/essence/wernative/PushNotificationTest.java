/*
 * Tests the app's push path under Robolectric. Page settings are set through WeRNativePlugin's
 * actions, the activity is paused, and then a push broadcast is sent. The tests then check the
 * single posted notification, the last MediaPlayer created, the ring and music volumes, and the
 * latest wake lock. setUp registers the alarm asset's real length with ShadowMediaPlayer, so the
 * player created for it can be prepared and started. It also records every player created, in
 * order, in players.
 */
package com.plugin.essence.wernative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.oblatro.homesecurity.MainActivity;
import com.oblatro.homesecurity.TestApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A push broadcast (Pushy's or GCM's) reaches the app's GCMIntentService, which posts the
 * notification, plays the alert sound and wakes the screen; dismissing or opening it stops the sound.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * The wake-up clock asset: it plays even in silent mode, while chime.wav does not, and with
	 * the alarm-sound setting off it gives way to the default sound.
	 */
	private static final String ALARM = "notification_alarm_wake_up_clock.wav";

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Filled by the create listener in setUp, in creation order; playing() checks the newest
	 * entry.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// A device's player decodes the file behind the descriptor: here the asset's place in the
		// package names it, and the tone's WAV header gives its length.
		DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
		AssetFileDescriptor afd = app.getAssets().openFd(ALARM);
		// A canonical WAV header is 44 bytes and little-endian, so one read at the asset's start
		// offset covers every field used below.
		ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		try (FileInputStream in = new FileInputStream(afd.getFileDescriptor())) {
			// The descriptor covers the whole package file, so the header is read at the asset's
			// start offset rather than at zero.
			in.getChannel().read(wav, afd.getStartOffset());
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void pushyPushInBackgroundPostsNotificationPlaysAlarmWakesScreenAndDismissStopsIt() throws Exception {
		// Logged in, push enabled and alarm sound on, then paused, so the push takes the full
		// alarm path.
		startInBackground("true", "true", "true");
		// With the screen off the push takes a wake lock; defaultSoundKept... shows that no lock
		// is taken while the screen is on.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The starting music volume, which dismissing must restore, as checked below.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

		pushy(ALARM);

		Notification posted = posted(false);
		MediaPlayer player = playing();
		// Ring 5 of 7 over a music maximum of 15: 10.7, then 10, less one step.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// The delete intent is what fires when the user dismisses the notification; idling runs
		// its receiver, which releases the player and puts the music volume back.
		posted.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void gcmPushStartsServiceThatPostsNotificationAndOpeningItStopsSoundAndOpensApp() throws Exception {
		startInBackground("true", "true", "true");
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);

		// The GCM receive action with the app's package as category and target; the app's receiver
		// answers it by starting GCMIntentService, not by posting directly.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("aps", aps(ALARM));
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the startService call, so the test builds and starts the
		// service itself from the recorded intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Start id 1 is the id the wait below expects the worker to pass to stopSelf.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// The IntentService's worker runs on its own thread; it stops itself once onMessage returns.
		for (long deadline = System.nanoTime() + 10_000_000_000L; shadowOf(service.get()).getStopSelfId() != 1
				&& System.nanoTime() < deadline;) {
			// If stopSelf(1) never happens within 10 s, the loop ends and the notification checks
			// below fail.
			Thread.sleep(20);
		}

		Notification posted = posted(false);
		MediaPlayer player = playing();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The content intent fires when the notification is tapped; it opens TPushHandlerActivity
		// rather than the app itself.
		posted.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMIntentService.TPushHandlerActivity.class.getName(), open.getComponent().getClassName());
		// Creating the activity is enough for it to stop the sound, finish itself and start
		// MainActivity.
		GCMIntentService.TPushHandlerActivity handler = Robolectric.buildActivity(GCMIntentService.TPushHandlerActivity.class, open).create().get();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(handler.isFinishing());
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// The launcher intent carries the push's aps string unchanged inside the pushBundle extra.
		Bundle pushBundle = launcher.getBundleExtra("pushBundle");
		assertEquals(aps(ALARM), pushBundle.getString("aps"));
	}

	@Test
	public void wakeUpClockSoundPlaysInSilentModeOtherSoundsDoNot() throws Exception {
		startInBackground("true", "true", "true");
		// Silent mode applies to both pushes below, so only the asset's name decides whether a
		// player is made.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		pushy(ALARM);
		posted(false);
		playing();

		pushy("chime.wav");
		posted(false);
		// Still one player, the alarm's: the chime push made a notification but no player.
		assertEquals(1, players.size());
	}

	@Test
	public void pushPostsNothingInForegroundLoggedOutOrWithPushDisabled() throws Exception {
		// The activity stays resumed, so the push is dropped even though the user is logged in.
		activity = TestApp.start();
		exec("setLoggedIn", "true");
		pushy(ALARM);
		assertEquals(0, shadowOf(notifications).size());

		// Each startInBackground call starts a new MainActivity, so only the changed setting
		// explains the missing notification.
		startInBackground("false", "true", "true");
		pushy(ALARM);
		assertEquals(0, shadowOf(notifications).size());

		startInBackground("true", "false", "true");
		pushy(ALARM);
		assertEquals(0, shadowOf(notifications).size());
		// No push in any of the three cases created a player.
		assertTrue(players.isEmpty());
	}

	@Test
	public void defaultSoundKeptWithAlarmSettingOffSoundDefaultOrSoundMissing() throws Exception {
		// Alarm sound is off, so even the wake-up clock asset falls back to the notification's
		// default sound.
		startInBackground("true", "true", "false");
		pushy(ALARM);
		posted(true);

		exec("setSettingsPushNotificationsAlarmSound", "true");
		pushy("default");
		posted(true);
		pushy("chime.wav");
		posted(true);
		// Holds even if no player was ever created, since noneMatch on an empty list is true.
		assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
		// The screen was on: no wake lock.
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	/** Starts the app, sets the page's settings and sends it to the background. */
	private void startInBackground(String loggedIn, String pushEnabled, String alarmSound) throws Exception {
		// Each call starts a new MainActivity and replaces activity, which exec then uses to reach
		// the plugin.
		activity = TestApp.start();
		exec("setLoggedIn", loggedIn);
		exec("setSettingsEnablePushNotifications", pushEnabled);
		exec("setSettingsPushNotificationsAlarmSound", alarmSound);
		// Pausing through instrumentation runs the activity's pause callbacks, which is what
		// clears the plugin's foreground flag.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		assertFalse(WeRNativePlugin.isInForeground());
	}

	private void exec(String action, String value) throws Exception {
		// Sends the value as a single string argument; the answer goes to a new TestApp.Page and
		// is not checked.
		TestApp.pluginManager(activity).getPlugin("WeRNativePlugin").execute(action, new JSONArray().put(value),
				new TestApp.Page());
	}

	private static String aps(String sound) {
		// The sound name is inserted without escaping, so it must not contain a quote or a
		// backslash.
		return "{\"alert\":{\"body\":\"Motion at the front door\"},\"sound\":\"" + sound + "\"}";
	}

	private void pushy(String sound) {
		// A Pushy push is a plain broadcast with the pushy.me action; idling runs its receiver
		// before the checks.
		app.sendBroadcast(new Intent("pushy.me").putExtra("aps", aps(sound)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one notification posted, checked and then cleared. */
	private Notification posted(boolean defaultSound) {
		// Exactly one notification must be showing, so each push must be checked with this method
		// before the next push.
		assertEquals(1, shadowOf(notifications).size());
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("HomeSecurity", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Motion at the front door", posted.extras.getString(Notification.EXTRA_TEXT));
		// The DEFAULT_SOUND bit must be set exactly when defaultSound is true.
		assertEquals(defaultSound, (posted.defaults & Notification.DEFAULT_SOUND) != 0);
		// Without a channel the system posts it only for an app that targets below Android O.
		assertTrue(posted.getChannelId() != null || app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
		// Cleared so that the next push's check counts only its own notification.
		notifications.cancelAll();
		return posted;
	}

	private MediaPlayer playing() {
		MediaPlayer player = players.get(players.size() - 1);
		assertNotNull(shadowOf(player).getDataSource());
		// The newest player must have a data source and be started; a push that made no player
		// would fail here on an older player or an empty list.
		assertTrue(player.isPlaying());
		return player;
	}
}
