package com.plugin.essence.wernative;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.plugin.gcm.PushHandlerActivity;

import org.json.JSONObject;

/**
 * Handles GCM messages. A notification is shown, with an optional custom alert sound and a screen
 * wake-up, only when the app is in the background, the user is logged in and push notifications
 * are enabled in settings.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * 15000 ms is 15 seconds of bright screen after a push arrives.
	 */
	public static final int SCREEN_WAKEUP_TIMEOUT = 15000; // milliseconds

	/**
	 * Action of the notification's delete intent. Dismissing the notification sends it, which
	 * stops any alert sound.
	 */
	private static String ACTION_NOTIFICATIONS_CLEAR = "ACTION_NOTIFICATIONS_CLEAR";

	/**
	 * TPushHandlerBroadcastReceiver extends from BroadcastReceiver is a Custom
	 * Broadcast Receiver. It is used to receive custom broadcasts.
	 * 
	 */
	public static class TPushHandlerBroadcastReceiver extends
			BroadcastReceiver {

		/**
		 * Called when the BroadcastReceiver is receiving broadcasts.
		 * 
		 * @param context
		 *            The Context.
		 * @param intent
		 *            The Intent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action is treated as empty, so equals never runs on null.
			String action = intent.getAction() != null ? intent.getAction()
					: "";
			if (action.equals(ACTION_NOTIFICATIONS_CLEAR)) {
				MediaManager.getInstance().stopAndReleaseMediaPlayer();
			}
		}
	}

	public static class TPushHandlerActivity extends PushHandlerActivity {

		/**
		 * Called when the activity is first created.
		 * 
		 * @param savedInstanceState
		 *            If the activity is being re-initialized after previously
		 *            being shut down then this Bundle contains the data it most
		 *            recently supplied in onSaveInstanceState(Bundle). Note:
		 *            Otherwise it is null.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Opening a notification stops any alert sound before the push handler runs.
			MediaManager.getInstance().stopAndReleaseMediaPlayer();
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);

			super.onCreate(savedInstanceState);
		}
	}

	public GCMIntentService() {
		super("GCMIntentService");
	}

	/**
	 * Called after a registration intent is received, passes the registration
	 * ID assigned by GCM to that device for this application.
	 * 
	 * @param context
	 *            The Context.
	 * @param regId
	 *            The registration Id.
	 */
	@Override
	public void onRegistered(Context context, String regId) {

	}

	@Override
	public void onUnregistered(Context context, String regId) {

	}

	@SuppressWarnings("deprecation")
	private PowerManager getPowerManager(Context context) {
		return (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
	}

	public boolean isScreenOn(Context context) {
		return getPowerManager(context).isScreenOn();
	}

	@SuppressWarnings("deprecation")
	public void wakeScreen(long timeout, Context context) {
		boolean isScreenOn = isScreenOn(context);
		
		if(!isScreenOn) {
			
			if (timeout > 0) {
	
				PowerManager.WakeLock wakeLock = getPowerManager(context).newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"GCMBaseIntentService");
	
				wakeLock.acquire(timeout);
			}
		}
	}

	/**
	 * Called when a cloud message has been received.
	 * 
	 * @param context
	 *            The Context.
	 * @param intent
	 *            The Intent bundle.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onMessage(Context context, Intent intent) {
		System.out.println("onMessage 1");
		Bundle extras = intent.getExtras();

		try {
			if (extras != null) {
				System.out.println("onMessage 2");
				if (!WeRNativePlugin.isInForeground()
						&& WeRNativePlugin.isLoggedIn(context)
						&& WeRNativePlugin
								.isSettingsEnablePushNotifications(context)) {
					System.out.println("onMessage 4");
					extras.getString("panelId", null);

					// "aps" must be a JSON string holding an "alert" object. If it is missing or
					// malformed, an exception is thrown, the outer catch handles it, and no
					// notification is shown.
					String apsStringJson = extras.getString("aps");

					JSONObject aps = new JSONObject(apsStringJson);

					JSONObject alert = aps.getJSONObject("alert");

					String sound = aps.optString("sound", null);

					String body = alert.optString("body", null);

					boolean playDefaultSound = true;

					System.out.println("onMessage 5");

					// A custom sound is tried only when one is named, is neither "default" nor
					// empty, and the alarm-sound setting is on. Otherwise the default notification
					// sound plays.
					if (sound != null && !sound.equalsIgnoreCase("default")
							&& !sound.equalsIgnoreCase("")
							&& WeRNativePlugin.isSettingsPushNotificationsAlarmSound(context)) {

						// Sounds whose name contains "notification_alarm_wake_up_clock" play even
						// in silent or vibrate mode.
						boolean playSucceeded = MediaManager.getInstance()
								.playAlertSound(
										sound,
										sound.contains("notification_alarm_wake_up_clock"),
										context);

						// If the custom sound fails, the default notification sound is played
						// instead.
						if (!playSucceeded) {
							playDefaultSound = true;
						} else {
							playDefaultSound = false;
						}
					}

					System.out.println("onMessage 6");

					createNotification(context, getAppName(context), body, 0,
							playDefaultSound, extras);

					System.out.println("onMessage 7");

					// The notification is already posted at this point, so a failure to wake the
					// screen does not affect it.
					try {
						wakeScreen(SCREEN_WAKEUP_TIMEOUT, context);
					} catch (Exception e) {

					}

					System.out.println("onMessage 8");
				} else {
					System.out.println("onMessage 3");
					System.out.println("WeRNativePlugin.isInForeground() = " + WeRNativePlugin.isInForeground());
					System.out.println("WeRNativePlugin.isLoggedIn() = " +  WeRNativePlugin.isLoggedIn(context));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Create Notification Method.
	 * 
	 * @param context
	 *            The context.
	 * @param title
	 *            The message title.
	 * @param message
	 *            The message body.
	 * @param msgcnt
	 *            The message count.
	 * @param playDefaultSound
	 *            Whether the default notification sound is played.
	 * @param extras
	 *            The Bundle extras.
	 */
	public void createNotification(Context context, String title,
			String message, Integer msgcnt, boolean playDefaultSound,
			Bundle extras) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String appName = getAppName(context);

		Intent notificationIntent = new Intent(context,
				TPushHandlerActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The push handler activity receives the original extras under "pushBundle".
		notificationIntent.putExtra("pushBundle", extras);

		long notId = System.currentTimeMillis();

		// The notification's id as request code gives each notification its own PendingIntent,
		// so opening it delivers its own push.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) notId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent broadCastIntent = new Intent(context,
				TPushHandlerBroadcastReceiver.class);
		broadCastIntent.setAction(ACTION_NOTIFICATIONS_CLEAR);

		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
				broadCastIntent, 0);

		int defaults = Notification.DEFAULT_ALL;

		// Removing only DEFAULT_SOUND keeps the default vibration and lights.
		if (!playDefaultSound) {
			defaults &= ~Notification.DEFAULT_SOUND;
		}

		Notification.Builder mBuilder = new Notification.Builder(
				context.getApplicationContext()).setDefaults(defaults)
				.setSmallIcon(
						context.getApplicationContext().getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setTicker(title).setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent).setAutoCancel(true)
				.setPriority(Notification.PRIORITY_MAX)
				.setStyle(new Notification.BigTextStyle().bigText(message)
						.setBigContentTitle(title));

		mBuilder.setContentText(message);

		if (msgcnt != null) {
			mBuilder.setNumber(msgcnt);
		}

		// The cast keeps the low 32 bits of the time. Posts made in different milliseconds get
		// different ids under the app-name tag, so notifications stack instead of replacing each
		// other.
		mNotificationManager.notify(appName,
				(int) notId,
				mBuilder.build());
	}

	/**
	 * getAppName Method.
	 * 
	 * @param context
	 *            The Context.
	 * @return The App Name String.
	 */
	private static String getAppName(Context context) {
		return (String) context.getPackageManager().getApplicationLabel(
				context.getApplicationInfo());
	}

	/**
	 * onError Method.
	 * 
	 * @param context
	 *            The Context.
	 * @param errorId
	 *            The errorId String.
	 */
	@Override
	public void onError(Context context, String errorId) {

	}

}
