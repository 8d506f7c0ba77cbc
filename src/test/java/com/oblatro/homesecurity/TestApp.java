package com.oblatro.homesecurity;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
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

	/** Runs the main looper until done holds, for at most millis; fails when time runs out. */
	public static void await(long millis, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() >= deadline) {
				throw new AssertionError("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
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
