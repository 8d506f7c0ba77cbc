/*
 * Exposes native Android behaviour to Cordova JavaScript: opening a URL with a view intent,
 * stopping the media player, and reading and writing three boolean flags (logged in, push
 * notifications enabled, alarm sound) through SharedPreferencesManager. The lifecycle callbacks
 * keep a static foreground flag that isInForeground returns, and they stop the media player on
 * pause and on destroy. The static getters read the same keys that execute writes, so callers
 * without a plugin instance can query the stored settings.
 */
package com.plugin.essence.wernative;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class WeRNativePlugin extends CordovaPlugin {
    public static final String TAG = "WeRNativePlugin";

    private NotificationManager mNotificationManager;

    /**
     * Static so it can be read without a plugin instance; it is true from initialize or onResume
     * until onPause or onDestroy.
     */
    private static boolean isForeground = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "initialize");

		super.initialize(cordova, webView);

        // Makes the window resize when the soft keyboard opens, so the keyboard does not cover the
        // web view content.
        this.cordova.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Kept so that setLoggedIn can clear this app's notifications when the user logs out.
        mNotificationManager = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        isForeground = true;
	}

    @Override
    public void onPause(boolean multitasking) {
        // Any media player held by MediaManager is stopped and released each time the activity
        // pauses, not only on destroy.
        MediaManager.getInstance().stopAndReleaseMediaPlayer();

        super.onPause(multitasking);

        isForeground = false;
    }

    @Override
    public void onResume(boolean multitasking) {
        Log.d(TAG, "onResume");

        super.onResume(multitasking);

        isForeground = true;
    }

    @Override
    public void onDestroy() {
        MediaManager.getInstance().stopAndReleaseMediaPlayer();

        super.onDestroy();

        isForeground = false;
    }

    public static boolean isInForeground() {
        return isForeground;
    }

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		// Stays false for an unknown action, which Cordova reports to JavaScript as an invalid
		// action; each known branch sets it to true.
		boolean result = false;
        Context context = this.cordova.getActivity().getApplicationContext();

        if (action.equals("openVideoUrl")) {
            result = true;

            // An empty argument array makes getString throw JSONException, which leaves execute
            // instead of reaching the error callback below.
            String videoUrl = data.getString(0);
            try {
                // A failure to start the activity, such as no app able to open the URL, is passed
                // to the error callback with its message.
                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(videoUrl));
                this.cordova.getActivity().startActivity(webIntent);
                callbackContext.success("OK");
            } catch (Exception ex) {
                callbackContext.error(ex.getMessage());
            }
        } else if (action.equals("stopMediaPlayer")) {
            result = true;
            // This action sends nothing back to the callback, and neither do the setters or
            // clearNativeStorage.
            MediaManager.getInstance().stopAndReleaseMediaPlayer();
        } else if (action.equals("setLoggedIn")) {
            result = true;
            // Only the string "true", in any letter case, stores true; for example "TRUE" gives
            // true and "1" gives false.
            boolean isLoggedIn = data.getString(0).equalsIgnoreCase("true");
            SharedPreferencesManager.getInstance().setPreferences(context, "KEY_IS_LOGGED_IN", isLoggedIn);

            // On logout every notification this app has posted is cancelled.
            if (!isLoggedIn && mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
        } else if (action.equals("setSettingsEnablePushNotifications")) {
            result = true;
            boolean isSettingsEnablePushNotifications = data.getString(0).equalsIgnoreCase("true");
            SharedPreferencesManager.getInstance().setPreferences(context, "KEY_ENABLE_PUSH_NOTIFICATIONS", isSettingsEnablePushNotifications);
        } else if (action.equals("isSettingsEnablePushNotifications")) {
            result = true;
            boolean isSettingsEnablePushNotifications = isSettingsEnablePushNotifications(context);
            PluginResult _result = new PluginResult(PluginResult.Status.OK, isSettingsEnablePushNotifications);
            // Keeps the JavaScript callback registered after this result instead of removing it.
            _result.setKeepCallback(true);
            callbackContext.sendPluginResult(_result);
        } else if (action.equals("setSettingsPushNotificationsAlarmSound")) {
            result = true;
            boolean isSettingsPushNotificationsAlarmSound = data.getString(0).equalsIgnoreCase("true");
            SharedPreferencesManager.getInstance().setPreferences(context, "KEY_PUSH_NOTIFICATIONS_ALARM_SOUND", isSettingsPushNotificationsAlarmSound);
        } else if (action.equals("isSettingsPushNotificationsAlarmSound")) {
            result = true;
            boolean isSettingsPushNotificationsAlarmSound = isSettingsPushNotificationsAlarmSound(context);
            PluginResult _result = new PluginResult(PluginResult.Status.OK, isSettingsPushNotificationsAlarmSound);
            _result.setKeepCallback(true);
            callbackContext.sendPluginResult(_result);
        } else if (action.equals("clearNativeStorage")) {
            result = true;
            // After this, the getters below fall back to their defaults: false for logged in, true
            // for both push settings.
            SharedPreferencesManager.getInstance().deleteAllPreferences(context);
        }

		return result;
	}

    /**
     * Returns false when the key is unset or when reading the preferences throws.
     */
    public static boolean isLoggedIn(Context context) {
        boolean isLoggedIn = false;

        try {
            isLoggedIn = SharedPreferencesManager.getInstance().getPreferences(context).getBoolean("KEY_IS_LOGGED_IN", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isLoggedIn;
    }

    public static boolean isSettingsEnablePushNotifications(Context context) {
        // Defaults to true both when the key is absent and when the read throws, so notifications
        // stay enabled unless explicitly turned off.
        boolean isSettingsEnablePushNotifications = true;

        try {
            isSettingsEnablePushNotifications = SharedPreferencesManager.getInstance().getPreferences(context).getBoolean("KEY_ENABLE_PUSH_NOTIFICATIONS", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSettingsEnablePushNotifications;
    }

    public static boolean isSettingsPushNotificationsAlarmSound(Context context) {
        boolean isSettingsPushNotificationsAlarmSound = true;

        try {
            isSettingsPushNotificationsAlarmSound = SharedPreferencesManager.getInstance().getPreferences(context).getBoolean("KEY_PUSH_NOTIFICATIONS_ALARM_SOUND", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSettingsPushNotificationsAlarmSound;
    }
}
