/*
 * Stores app settings in one private SharedPreferences file named "Settings". setPreferences
 * writes a typed value, deletePreferences removes one key and deleteAllPreferences clears the
 * file. Any exception, including a null context, is caught, so callers get no signal that a write
 * failed. The KEY constants name the entries kept there.
 */
package com.plugin.essence.wernative;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

	private static SharedPreferencesManager instance = null; // singleton

	protected final String TAG = this.getClass().getSimpleName();

	/**
	 * Every read and write in this class goes through this single file name.
	 */
	final String SETTINGS_FILE = "Settings";

	public static final String KEY_IS_LOGGED_IN = "KEY_IS_LOGGED_IN";
	
	public static final String KEY_SETTINGS_ENABLE_PUSH_NOTIFICATIONS = "KEY_ENABLE_PUSH_NOTIFICATIONS";

	public static final String KEY_SETTINGS_PUSH_NOTIFICATIONS_ALARM_SOUND = "KEY_PUSH_NOTIFICATIONS_ALARM_SOUND";

	
	private SharedPreferencesManager() {

	}

	public static SharedPreferencesManager getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesManager();
		}

		return instance;
	}

	/**
	 * Throws a checked Exception for a null context, which each writer below catches.
	 */
	public SharedPreferences getPreferences(Context context) throws Exception {
		if (context == null) {
			throw new Exception("context of SharedPreferences is null");
		}

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(this.SETTINGS_FILE, Context.MODE_PRIVATE);

		if (sharedPreferences == null) {
			throw new Exception("sharedPreferences is null");
		}

		return sharedPreferences;
	}

	public void setPreferences(Context context, String key, Object value) {

		try {
			SharedPreferences.Editor editor = this.getPreferences(context)
					.edit();

			// Values of any other type, including null, match no branch. The commit that follows
			// then writes no change.
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}

			// commit writes synchronously. Its boolean result is not checked.
			editor.commit();
		} catch (Exception e) {

		}
	}

	public void deletePreferences(Context context, String key) {
		try {

			SharedPreferences.Editor editor = this.getPreferences(context)
					.edit();

			editor.remove(key);

			editor.commit();
		} catch (Exception e) {

		}
	}

	public void deleteAllPreferences(Context context) {
		try {

			SharedPreferences.Editor editor = this.getPreferences(context)
					.edit();

			// Removes every key in the file, including the login and push-notification settings.
			editor.clear();

			editor.commit();
		} catch (Exception e) {

		}
	}
}
