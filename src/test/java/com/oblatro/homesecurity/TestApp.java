package com.oblatro.homesecurity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Starts the app as Android does and hands tests the PluginManager that the page calls through.
 */
public final class TestApp {

	private TestApp() {
	}

	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static PluginManager pluginManager(MainActivity activity) {
		try {
			Field appView = CordovaActivity.class.getDeclaredField("appView");
			appView.setAccessible(true);
			return ((CordovaWebView) appView.get(activity)).getPluginManager();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
