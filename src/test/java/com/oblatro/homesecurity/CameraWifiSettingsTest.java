/*
 * Drives CameraManagerWizardPlugin through the same Cordova execute path the page uses. It runs
 * against a local CloudServerStandIn that knows one camera, and checks the JSON returned for
 * camera Wi-Fi reads and writes. setUp starts the server and the app, then sends setData with the
 * server's port and session, so every later action talks to that server. Each call wraps one
 * execute in a fresh Reply and pumps the main looper until a result arrives; getNetworks and set
 * build the two action payloads on top of it. Two tests skip the plugin and call CameraWizard,
 * WifiSettingsManager and the parcelable reply types directly.
 */
package com.oblatro.homesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;

import com.zenvalin.camera_sniffer_android_lib.WifiSettingsManager;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.XmlNode;
import com.zenvalin.camera_wizard.CameraWizard;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiListener;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standins.CloudServerStandIn;
import standins.CloudServerStandIn.Network;

/** Camera Wi-Fi: getWiFiNetworks, setWiFiNetworkSettings and CameraWizard.stopWifiSettingsTask. */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiSettingsTest {

	/**
	 * Camera id used in the requests; setUp registers it as the server's known camera, so any
	 * other id gets the unknown-camera error.
	 */
	private static final String MAC = "00:11:22:aa:bb:cc";
	private CloudServerStandIn server;
	private CloudServerStandIn.Camera camera;
	private MainActivity activity;
	private CordovaPlugin wizard;

	/** Records what the plugin sends back on one call. */
	private static final class Reply extends TestApp.Page {
		/**
		 * Parses only the first result, so callers must already have waited for at least one, as
		 * call does.
		 */
		JSONObject json() throws Exception {
			return new JSONObject(results.get(0).getMessage());
		}
	}

	@Before
	public void setUp() throws Exception {
		CloudServerStandIn.useTrustStore();
		// The user id, session id and account password here match the userId, sessionId and
		// accountPassword that setData sends below.
		server = new CloudServerStandIn("7", "session-7", "account-pw");
		camera = server.addKnownCamera(MAC);
		activity = TestApp.start();
		// Looked up by the service name the page uses; every later action goes through this
		// plugin's execute.
		wizard = TestApp.pluginManager(activity).getPlugin("CameraManagerWizardPlugin");
		// setData must come before any Wi-Fi action: it points the plugin at the local server's
		// port, with the same session and user the server was built with.
		call("setData", new JSONObject().put("accountUserName", "owner").put("accountPassword", "account-pw")
				.put("cameraUserName", "admin").put("cameraPassword", "cam-pw").put("cameraDefaultPassword", "admin")
				.put("serverHttpsPort", String.valueOf(server.port())).put("serverIp", "127.0.0.1")
				.put("sessionId", "session-7").put("userId", "7"));
	}

	@After
	public void tearDown() {
		// Runs after every test, including the one that already stopped the server partway
		// through.
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Fifteen seconds bounds every wait; TestApp.await throws an AssertionError on timeout
		// instead of hanging.
		TestApp.await(15000, done);
	}

	private Reply call(String action, JSONObject arg) throws Exception {
		Reply reply = new Reply();
		// execute must accept the action by returning true, but the answer arrives asynchronously,
		// so the looper is pumped until the first result lands in reply.
		assertTrue(wizard.execute(action, new JSONArray().put(arg), reply));
		await(() -> !reply.results.isEmpty());
		return reply;
	}

	private JSONObject getNetworks() throws Exception {
		Reply reply = call("getWiFiNetworks", new JSONObject().put("cameraId", MAC));
		// Fails at once on an error status, so no test reads an error body as network data.
		assertEquals(PluginResult.Status.OK.ordinal(), reply.results.get(0).getStatus());
		return reply.json();
	}

	private Reply set(String ssid, String band, String encryption, String password) throws Exception {
		// Values are passed through as given, surrounding spaces included, which lets tests check
		// how the plugin trims them.
		return call("setWiFiNetworkSettings", new JSONObject().put("cameraId", MAC).put("ssidSelected", ssid)
				.put("networkBandSelected", band).put("encryptionSelected", encryption).put("password", password));
	}

	/**
	 * Flattens a network array to ssid/band/encryption tokens joined by spaces. For example,
	 * Home,Bgn,WPA2 and Shed,B,WEP give "Home/Bgn/WPA2 Shed/B/WEP", with trim dropping the
	 * trailing space; an empty array gives an empty string.
	 */
	private static String networks(JSONArray list) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject n = list.getJSONObject(i);
			text.append(n.getString("ssid")).append('/').append(n.getString("band")).append('/')
					.append(n.getString("encryption")).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void getsCameraNetworksWirelessStateAndCurrentNetwork() throws Exception {
		camera.wifi.networks.add(new Network("Home", "Bgn", "WPA2"));
		camera.wifi.networks.add(new Network("Shed", "B", "WEP"));
		camera.wifi.enabled = true;
		camera.wifi.joined = new Network("Home", "Bgn", "WPA2");
		JSONObject result = getNetworks();
		System.out.println("getWiFiNetworks: " + result);
		// The default lists hold entries such as G and None that no camera network uses here, so
		// they are not built from the scan.
		assertEquals("[\"B\",\"Bgn\",\"G\"]", result.getJSONArray("defaultNetworkBandList").toString());
		assertEquals("[\"None\",\"WEP\",\"WPA\",\"WPA2\"]", result.getJSONArray("defaultNetworkEncryptionList").toString());
		assertEquals("Home/Bgn/WPA2 Shed/B/WEP", networks(result.getJSONArray("availableWifiNetworks")));
		// Wireless enabled with a joined network yields currentWifiNetwork; the next test shows
		// the key missing when wireless is off.
		assertTrue(result.getBoolean("isWirelessEnabledOnCamera"));
		assertEquals("Home/Bgn/WPA2", networks(new JSONArray().put(result.getJSONObject("currentWifiNetwork"))));
	}

	@Test
	public void phoneScanFillsAnEmptyCameraListOnlyWhenThePhoneIsOnWifi() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Two phone scan results, one with WPA2 capabilities at 2437 MHz and one with only [ESS]
		// at 2412 MHz; the camera itself reports no networks in this test.
		shadowOf(wifi).setScanResults(List.of(
				ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
				ShadowScanResult.newInstance("Lobby", "02:00:00:00:00:02", "[ESS]", -60, 2412)));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the phone's Wi-Fi as disconnected, so the scan results above must be ignored.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		JSONObject offWifi = getNetworks();
		// With the phone disconnected, the list stays empty even though scan results exist.
		assertEquals(0, offWifi.getJSONArray("availableWifiNetworks").length());

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		JSONObject result = getNetworks();
		// Once the phone is connected, scan entries fill the list with an empty band and a
		// security derived from the capabilities: [WPA2-PSK-CCMP][ESS] becomes WPA2 and [ESS]
		// becomes None, as securityOf is checked at the end of this class.
		assertEquals("Cafe//WPA2 Lobby//None", networks(result.getJSONArray("availableWifiNetworks")));
		// Wireless off on the camera: no current network.
		assertFalse(result.getBoolean("isWirelessEnabledOnCamera"));
		// The key is left out entirely, not sent as null.
		assertFalse(result.has("currentWifiNetwork"));
	}

	@Test
	public void getForAnUnknownCameraAnswers800() throws Exception {
		// An id that is not the registered camera gets an ERROR status with code 800 in the body.
		Reply reply = call("getWiFiNetworks", new JSONObject().put("cameraId", "00:00:00:00:00:99"));
		assertEquals(PluginResult.Status.ERROR.ordinal(), reply.results.get(0).getStatus());
		assertEquals(800, reply.json().getInt("code"));
	}

	@Test
	public void setThenGetShowsTheNewNetwork() throws Exception {
		// A get runs first, because setErrorsAnswer801OnTheSetCallback shows that a set without
		// one is refused.
		getNetworks();
		// The SSID and band carry spaces that the stored network no longer has, so they are
		// trimmed on the way.
		Reply reply = set(" Garden ", "Bgn ", "WPA2", "garden-pw");
		assertEquals(PluginResult.Status.OK.ordinal(), reply.results.get(0).getStatus());
		// Success carries an empty JSON object.
		assertEquals("{}", reply.json().toString());
		assertEquals("garden-pw", camera.wifi.password);
		JSONObject result = getNetworks();
		// After the set the camera reports wireless enabled, though the test never enabled it
		// directly.
		assertTrue(result.getBoolean("isWirelessEnabledOnCamera"));
		assertEquals("Garden/Bgn/WPA2", networks(new JSONArray().put(result.getJSONObject("currentWifiNetwork"))));
	}

	@Test
	public void setWithEncryptionNoneSendsNoPassword() throws Exception {
		// Needed before the set; see setThenGetShowsTheNewNetwork.
		getNetworks();
		set("Open", "G", "None", "12345");
		// Encryption None is stored on the joined network, and the given password 12345 is
		// dropped, so the server records none.
		assertEquals("None", camera.wifi.joined.encryption);
		assertNull(camera.wifi.password);
	}

	@Test
	public void setErrorsAnswer801OnTheSetCallback() throws Exception {
		// With no prior get, the set is refused with 801 and nothing reaches the camera.
		Reply beforeGet = set("Home", "Bgn", "WPA2", "home-pw");
		assertEquals(801, beforeGet.json().getInt("code"));
		assertNull(camera.wifi.joined);

		Reply get = call("getWiFiNetworks", new JSONObject().put("cameraId", MAC));
		// Stopping the server after a successful get makes the next set fail on the network, not
		// on the missing-get rule.
		server.stop();
		Reply serverGone = set("Home", "Bgn", "WPA2", "home-pw");
		assertEquals(PluginResult.Status.ERROR.ordinal(), serverGone.results.get(0).getStatus());
		assertEquals(801, serverGone.json().getInt("code"));
		// The failed set answers only on its own callback; the get's callback still holds exactly
		// one result.
		assertEquals(1, get.results.size());
	}

	@Test
	public void stopWifiSettingsTaskDuringAGetReportsTheCancel() throws Exception {
		camera.wifi.networks.add(new Network("Home", "Bgn", "WPA2"));
		List<Object> events = new CopyOnWriteArrayList<>();
		// A CameraWizard built directly against the local server, bypassing the plugin, with null
		// as its second argument.
		CameraWizard cameraWizard = new CameraWizard(activity, null, "7", "session-7", "127.0.0.1",
				String.valueOf(server.port()));
		CameraWizardWifiListener listener = new CameraWizardWifiListener() {
			@Override
			public void retrieveWifiSettings(CameraWizardError error, List bands, List encryptions, List networks,
					boolean enabled, CameraWizardWifiNetwork current) {
				// Success records the networks list itself, and any other outcome records the
				// error value, so later checks can tell them apart.
				events.add(error == CameraWizardError.SUCCESSFUL_TASK ? networks : error);
			}

			@Override
			public void wifiSettingsUpdated(CameraWizardError error) {
			}

			@Override
			public void wifiSettingsTaskCancelled(CameraWizardError error) {
				events.add("cancelled " + error);
			}
		};
		cameraWizard.getWifiSettings(MAC, listener);
		// Cancelling right after starting fires the cancel callback synchronously, before any
		// looper pump, carrying the code-200 message.
		cameraWizard.stopWifiSettingsTask();
		assertEquals(List.of("cancelled 200: The task has been ended successfully."), events);
		// Pumps the looper for a fixed 1.5 s so that a get already in flight can finish; the loop
		// stops on the deadline, not on a condition.
		long until = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Anything arriving after the cancel event must be ERROR_CANCELLING_WIFI_SETTINGS_TASK,
		// never a networks list; no late events at all also passes.
		for (Object event : events.subList(1, events.size())) {
			assertEquals(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK, event);
		}
		// A new get runs again after the cancel.
		events.clear();
		// Same wizard and listener, so a cancel must not leave the wizard unable to run again.
		cameraWizard.getWifiSettings(MAC, listener);
		await(() -> !events.isEmpty());
		// One entry, the single camera network added at the start, which shows a successful result
		// rather than an error value.
		assertEquals(1, ((List<?>) events.get(0)).size());
	}

	@Test
	public void keyTypeFollowsThePasswordLength() throws Exception {
		// Needed before any set; see setThenGetShowsTheNewNetwork.
		getNetworks();
		// Password and expected keyType by length: 5 characters give 4, 10 give 1, 13 give 5, 16
		// give 6, 26 give 2, 32 give 3 and the 8-letter word gives 8. " 12345 " has 7 characters
		// but expects 4, like 12345.
		String[][] cases = {{"12345", "4"}, {"1234567890", "1"}, {"1234567890123", "5"}, {"1234567890123456", "6"},
				{"12345678901234567890123456", "2"}, {"12345678901234567890123456789012", "3"}, {"password", "8"},
				{" 12345 ", "4"}};
		for (String[] c : cases) {
			set("Home", "Bgn", "WPA2", c[0]);
			// The password is the failure message, naming the case that broke.
			assertEquals(c[0], c[1], camera.wifi.keyType);
		}
		// The key type comes from the trimmed password; the password goes as given.
		assertEquals(" 12345 ", camera.wifi.password);
	}

	@Test
	public void parsedRepliesInAnIntentCarryNoFileDescriptors() {
		// A minimal parsed reply: one element with one attribute.
		XmlNode reply = new XmlNode("Response");
		reply.getAttributes().put("code", "0");
		// Both XmlNode and ApiResponse can go into an Intent as Parcelable without adding file
		// descriptors to it.
		assertFalse(new Intent().putExtra("node", (Parcelable) reply).hasFileDescriptors());
		assertFalse(new Intent().putExtra("reply", (Parcelable) new ApiResponse(reply)).hasFileDescriptors());
	}

	@Test
	public void channelFromFrequencyAndSecurityFromCapabilities() {
		// Only frequencyToChannel and securityOf are called on this manager; the test sends no
		// request.
		WifiSettingsManager manager = new WifiSettingsManager(activity, "s", "u", "127.0.0.1", "1", null);
		// Frequency in MHz paired with the expected channel: 2412 gives 1, 2437 gives 6 and 2472
		// gives 13. Values between steps, 2413 and 2440, give the higher channel, 2 and 7; 2400,
		// below the lowest, gives 1; 2484 and 5180 both give 14.
		int[][] channels = {{2400, 1}, {2412, 1}, {2413, 2}, {2437, 6}, {2440, 7}, {2472, 13}, {2484, 14}, {5180, 14}};
		for (int[] c : channels) {
			assertEquals(String.valueOf(c[0]), c[1], manager.frequencyToChannel(c[0]));
		}
		assertEquals("WPA2", manager.securityOf("[WPA2-PSK-CCMP][ESS]"));
		assertEquals("WPA", manager.securityOf("[WPA-PSK-TKIP][ESS]"));
		assertEquals("WEP", manager.securityOf("[WEP][ESS]"));
		assertEquals("None", manager.securityOf("[ESS]"));
		// [IBSS] alone comes back as WPA2, whereas [ESS] alone comes back as None.
		assertEquals("WPA2", manager.securityOf("[IBSS]"));
	}
}
