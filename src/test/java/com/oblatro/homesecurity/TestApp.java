package com.oblatro.homesecurity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

	/** Records what a plugin sends back to the page. */
	public static class Page extends CallbackContext {
		private static int count;
		public final List<PluginResult> results = new CopyOnWriteArrayList<>();

		/** Each callback gets its own id, as the page's calls do. */
		public Page() {
			super("page" + ++count, null);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}
	}
}
