/*
 * Starts MainActivity through TestApp and checks that its PluginManager has registered the five
 * plugin services from configuration. It also checks that WeRNativePlugin is already created at
 * start-up, not on the first page call, and that it sees the app in the foreground.
 */
package com.oblatro.homesecurity;

import static org.junit.Assert.assertTrue;

import com.plugin.essence.wernative.WeRNativePlugin;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTheFivePluginsFromConfig() throws Exception {
		MainActivity activity = TestApp.start();
		PluginManager pluginManager = TestApp.pluginManager(activity);
		List<String> services = new ArrayList<>();
		for (PluginEntry entry : pluginManager.getPluginEntries()) {
			services.add(entry.service);
		}
		System.out.println("Started " + activity.getClass().getName() + " with plugins " + services);
		// containsAll lets the configuration hold further plugins without failing the test.
		assertTrue(services.containsAll(List.of("NestPlugin", "PhoneDialer", "WeRNativePlugin",
				"CameraManagerWizardPlugin", "CameraManagerVideoStreamingPlugin")));
		// Loaded at start: the plugin exists before any page call asks for it.
		Field pluginMap = PluginManager.class.getDeclaredField("pluginMap");
		pluginMap.setAccessible(true);
		assertTrue(((Map<?, ?>) pluginMap.get(pluginManager)).get("WeRNativePlugin") instanceof WeRNativePlugin);
		// Robolectric's setup() has resumed the activity, so the plugin should report the
		// foreground.
		assertTrue(WeRNativePlugin.isInForeground());
	}
}
