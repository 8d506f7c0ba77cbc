/*
 * Covers discovery at two levels. Through the plugin, startSniffer and stopSniffer run against a
 * UpnpCamera and a PanasonicCamera on loopback. Directly, CameraDeviceListener handles UPnP device
 * descriptions, PanasonicSniffer sends and receives UDP, and PanasonicInformParser reads inform
 * datagrams. wizard() sets up Wi-Fi, DHCP info and a bound BrowserUpnpService in Robolectric, then
 * calls setData. Everything it and the camera helpers start is registered in closing and shut in
 * tearDown, which also wakes any receive loop left on PHONE_PORT and waits until no
 * PanasonicPollThread is alive.
 */
package com.oblatro.homesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.zenvalin.camera_sniffer_android_lib.discovery.DeviceListener;
import com.zenvalin.camera_sniffer_android_lib.discovery.MessageException;
import com.zenvalin.camera_sniffer_android_lib.discovery.PanasonicInformParser;
import com.zenvalin.camera_sniffer_android_lib.discovery.PanasonicSniffer;
import com.zenvalin.camera_sniffer_android_lib.upnp_sniffer.BrowserUpnpService;
import com.zenvalin.camera_sniffer_android_lib.upnp_sniffer.CameraDeviceListener;
import com.zenvalin.camera_sniffer_android_lib.upnp_sniffer.CameraSniffCallback;
import com.zenvalin.camera_wizard.CameraDevice;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standins.PanasonicCamera;
import standins.UpnpCamera;

/** startSniffer / stopSniffer find cameras by UPnP and by Panasonic's UDP discovery. */
@RunWith(RobolectricTestRunner.class)
public class CameraDiscoveryTest {

	/**
	 * Arguments for the setData call each wizard() makes; no test here checks these values.
	 */
	private static final String SET_DATA = "[{\"accountUserName\":\"u\",\"accountPassword\":\"p\",\"cameraUserName\":\"admin\","
			+ "\"cameraPassword\":\"c\",\"cameraDefaultPassword\":\"d\",\"serverHttpsPort\":\"1\",\"serverIp\":\"127.0.0.1\","
			+ "\"sessionId\":\"s\",\"userId\":\"1\"}]";

	/**
	 * Closed in the order they were added, so for each wizard() the UPnP service is destroyed
	 * before its stopSniffer runs.
	 */
	private final List<AutoCloseable> closing = new ArrayList<>();
	/**
	 * The binder from the latest wizard() call, used to run a UPnP search directly.
	 */
	private AndroidUpnpService upnp;

	/** Records what the plugin sends to the page. */
	static class Page extends TestApp.Page {
		/**
		 * Parses result i's message as a JSON object and throws if the message is not an object.
		 */
		JSONObject json(int i) throws Exception {
			return new JSONObject(results.get(i).getMessage());
		}
	}

	@After
	public void tearDown() throws Exception {
		for (AutoCloseable c : closing) c.close();
		// Clears the properties that upnpCamera() and the stopped-sniffer check set;
		// upnp.search.host is left set.
		System.clearProperty("upnp.search.port");
		System.clearProperty("upnp.search.window");
		// A stopped receive loop ends on its next datagram: wake any left on the fixed port.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// Sends a one-byte datagram to PHONE_PORT on each poll, and ends once no thread whose
			// class is named PanasonicPollThread is alive.
			await(() -> {
				try {
					socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), PanasonicCamera.PHONE_PORT));
				} catch (Exception e) {
					// A failed send fails the teardown at once and is not retried.
					throw new AssertionError(e);
				}
				return Thread.getAllStackTraces().keySet().stream()
						.noneMatch(t -> t.getClass().getSimpleName().equals("PanasonicPollThread"));
			});
		}
	}

	/**
	 * The limit for every wait in this class.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		TestApp.await(10000, done);
	}

	/** Wi-Fi address 127.0.0.1 with netmask 255.255.255.255, so the broadcast address is 127.0.0.1 too. */
	private static void loopbackDhcp(Application app) {
		DhcpInfo info = new DhcpInfo();
		info.ipAddress = 0x0100007F; // little-endian, as DhcpInfo holds it
		// With an all-ones netmask, ipAddress | ~netmask leaves the address unchanged, which is
		// how CameraSniffer.sendMessage computes its target.
		info.netmask = 0xFFFFFFFF;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
	}

	/** The app's plugin after setData; Wi-Fi on (loopback DHCP unless dhcp is false) when wifi is true. */
	private CordovaPlugin wizard(boolean wifi, boolean dhcp) throws Exception {
		MainActivity activity = TestApp.start();
		Application app = activity.getApplication();
		// A connected TYPE_WIFI network is installed only when wifi is true; the no-Wi-Fi test
		// relies on leaving it out.
		if (wifi) {
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
					ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		// When dhcp is false the DHCP info is never set, which is the case where
		// CameraSniffer.sendMessage finds no address and finishes the search.
		if (dhcp) loopbackDhcp(app);
		// Android would create the service and hand its binder to bindService.
		ServiceController<BrowserUpnpService> upnpService = Robolectric.buildService(BrowserUpnpService.class).create();
		closing.add(upnpService::destroy);
		IBinder binder = upnpService.get().onBind(new Intent(app, BrowserUpnpService.class));
		upnp = (AndroidUpnpService) binder;
		// The binder from onBind is registered for bindService, so the plugin's bind gets this
		// same service and the test can drive its control point through upnp.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class), binder);
		// Stops unbindService from calling onServiceDisconnected, so unbinding delivers no
		// disconnect to the plugin's connection.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		CordovaPlugin plugin = TestApp.pluginManager(activity).getPlugin("CameraManagerWizardPlugin");
		// setData runs before the plugin is returned, so every test starts with data set.
		plugin.execute("setData", new JSONArray(SET_DATA), new Page());
		// Queued for tearDown, so a sniffer a test leaves running is still stopped.
		closing.add(() -> plugin.execute("stopSniffer", new JSONArray(), new Page()));
		return plugin;
	}

	private UpnpCamera upnpCamera(String manufacturer, String modelName, String modelNumber, String serial) throws Exception {
		// The UDN is "uuid:" plus the serial, and the presentation URL names port 8081, the port
		// the plugin later reports for the camera.
		UpnpCamera camera = new UpnpCamera("uuid:" + serial, manufacturer, modelName, modelNumber, serial, "http://127.0.0.1:8081/");
		closing.add(camera::stop);
		// These properties aim the plugin's UPnP search at this camera on loopback; tearDown
		// clears the port but not the host.
		System.setProperty("upnp.search.host", "127.0.0.1");
		System.setProperty("upnp.search.port", "" + camera.searchPort());
		return camera;
	}

	private PanasonicCamera panasonicCamera(int mac, String model, int port, int times) throws Exception {
		// Only the last MAC byte varies, so mac 0x56 gives 00-80-45-12-34-56 in the plugin's
		// report.
		PanasonicCamera camera = new PanasonicCamera(new byte[] { 0x00, (byte) 0x80, 0x45, 0x12, 0x34, (byte) mac },
				80, "Front door", model).start(port, times);
		closing.add(camera);
		return camera;
	}

	/**
	 * Returns the page at once; results arrive later and the caller waits for them.
	 */
	private static Page startSniffer(CordovaPlugin plugin, String args) throws Exception {
		Page page = new Page();
		plugin.execute("startSniffer", new JSONArray(args), page);
		return page;
	}

	@Test
	public void startSnifferReportsEachCameraOnceUntilStopSniffer() throws Exception {
		CordovaPlugin plugin = wizard(true, true);
		UpnpCamera upnpCamera = upnpCamera("General", "IPC-HDW4431C", "IPC-HDW4431C-A", "a1b2c3d4e5f6");
		// The camera announces to PHONE_PORT, the fixed port tearDown also wakes.
		PanasonicCamera panasonic = panasonicCamera(0x56, "SC384", PanasonicCamera.PHONE_PORT, 60);

		// With cloudCameraFilter false, both cameras are reported; the filter test below shows
		// what {} leaves out.
		Page page = startSniffer(plugin, "[{\"cloudCameraFilter\": false}]");
		await(() -> page.results.size() >= 2);
		ShadowWifiManager wifi = shadowOf((WifiManager) plugin.cordova.getActivity().getSystemService(Context.WIFI_SERVICE));
		// The running sniffer holds exactly one Wi-Fi lock.
		assertEquals(1, wifi.getActiveLockCount());
		// The Panasonic camera keeps announcing and the UPnP one answered both M-SEARCHes: still one report each.
		int sent = panasonic.sent();
		// Waits for four more announcements past the count at this point. The sleep and looper
		// idle then deliver anything still queued before the results are counted.
		await(() -> panasonic.sent() >= sent + 4);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.results.size());
		assertTrue(upnpCamera.searches() >= 2);
		Map<String, String> found = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			assertEquals(PluginResult.Status.OK.ordinal(), page.results.get(i).getStatus());
			// Each found camera is sent with keepCallback set, so the page's callback stays open
			// for more.
			assertTrue(page.results.get(i).getKeepCallback());
			JSONObject camera = page.json(i);
			found.put(camera.getString("mac"), camera.getString("brand") + " " + camera.getString("model") + " "
					+ camera.getString("ip") + ":" + camera.getString("port"));
		}
		// The inform's model SC384 is reported as WV-SC384. The UPnP camera is reported under its
		// model number, and its serial becomes the upper-case, dashed MAC A1-B2-C3-D4-E5-F6.
		assertEquals(Map.of("00-80-45-12-34-56", "PANASONIC WV-SC384 127.0.0.1:80",
				"A1-B2-C3-D4-E5-F6", "PANASONIC IPC-HDW4431C-A 127.0.0.1:8081"), found);

		// After stopSniffer, cameras that announce themselves or answer a search are not reported.
		plugin.execute("stopSniffer", new JSONArray(), new Page());
		// These two cameras appear only after stopSniffer.
		PanasonicCamera later = panasonicCamera(0x57, "SC385", PanasonicCamera.PHONE_PORT, 10);
		upnpCamera("General", "IPC", "IPC-2", "a1b2c3d4e5f9");
		// A short search window keeps the direct search brief. searchAndWait returning 1 shows the
		// new UPnP camera did answer, so its absence from the page comes from the stop.
		System.setProperty("upnp.search.window", "500");
		assertEquals(1, upnp.getControlPoint().searchAndWait());
		await(() -> later.sent() >= 5);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.results.size());
		// The stopped receiver let go of its multicast lock and its port; a new start takes the lock again.
		await(() -> wifi.getActiveLockCount() == 0);
		// Binding PHONE_PORT works only if the stopped receiver closed its socket, and the port is
		// freed again at once so the new start can bind it.
		new DatagramSocket(PanasonicCamera.PHONE_PORT).close();
		startSniffer(plugin, "[{\"cloudCameraFilter\": false}]");
		await(() -> wifi.getActiveLockCount() == 1);
	}

	@Test
	public void stopSnifferBeforeTheUpnpServiceConnectsUnbindsIt() throws Exception {
		// stopSniffer comes right after startSniffer, before the looper delivers the service
		// connection, and must still leave no bound service connection.
		CordovaPlugin plugin = wizard(true, true);
		startSniffer(plugin, "[{\"cloudCameraFilter\": false}]");
		plugin.execute("stopSniffer", new JSONArray(), new Page());
		assertTrue(shadowOf(plugin.cordova.getActivity().getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void cloudCameraFilterKeepsOnlyDahuaModels() throws Exception {
		CordovaPlugin plugin = wizard(true, true);
		// Model number K-EF134L passes the default filter. The PanasonicCamera's SC384
		// announcements do not, even though 10 of them are awaited.
		upnpCamera("General", "IPC", "K-EF134L", "a1b2c3d4e5f7");
		PanasonicCamera panasonic = panasonicCamera(0x58, "SC384", PanasonicCamera.PHONE_PORT, 40);

		// {} leaves cloudCameraFilter out, so the default filtering applies.
		Page page = startSniffer(plugin, "[{}]");
		await(() -> page.results.size() >= 1 && panasonic.sent() >= 10);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, page.results.size());
		assertEquals("K-EF134L", page.json(0).getString("model"));
	}

	@Test
	public void withoutWifiOrItsAddressStartSnifferReportsAnError() throws Exception {
		// With no Wi-Fi network and no DHCP info, startSniffer fails at once with code 100, sends
		// no UPnP search and binds no service.
		CordovaPlugin plugin = wizard(false, false);
		UpnpCamera camera = upnpCamera("General", "IPC", "IPC-1", "a1b2c3d4e5f8");
		Page page = startSniffer(plugin, "[{\"cloudCameraFilter\": false}]");
		// No await is needed because a single looper idle delivers the error.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, page.results.size());
		assertEquals(PluginResult.Status.ERROR.ordinal(), page.results.get(0).getStatus());
		assertEquals(100, page.json(0).getInt("code"));
		// The sleep gives a search time to reach the camera, had one been sent, before searches()
		// is checked.
		Thread.sleep(200);
		assertEquals(0, camera.searches());
		assertTrue(shadowOf((Application) plugin.cordova.getActivity().getApplication()).getBoundServiceConnections().isEmpty());

		// Wi-Fi connected but no address to broadcast to: the Panasonic search cannot start.
		plugin = wizard(true, false);
		Page noAddress = startSniffer(plugin, "[{\"cloudCameraFilter\": false}]");
		// Other results may arrive first, so the page is searched for any error, and one must
		// carry code 500.
		await(() -> noAddress.results.stream().anyMatch(r -> r.getStatus() == PluginResult.Status.ERROR.ordinal()));
		assertTrue(noAddress.results.stream().anyMatch(r -> r.getMessage().contains("\"code\":500")));
	}

	private static RemoteDevice device(String manufacturer, String modelName, String modelNumber, String serial,
			String presentation) {
		// The UDN is built from the model name, not the serial. The presentation URL is what
		// CameraDeviceListener reports as the device's IP.
		return new RemoteDevice("uuid:" + modelName, null, new DeviceDetails(modelName, new ManufacturerDetails(manufacturer),
				new ModelDetails(modelName, modelNumber), serial, presentation == null ? null : URI.create(presentation)));
	}

	@Test
	public void upnpDevicesMapToBrandModelAndMac() {
		List<CameraDevice> found = new ArrayList<>();
		CameraDeviceListener listener = new CameraDeviceListener(new CameraSniffCallback() {
			@Override
			public void onDeviceFound(CameraDevice device) {
				found.add(device);
			}

			@Override
			public void onDisconnected() {
			}
		});
		String url = "http://127.0.0.1:81/";
		listener.processDevice(device("Panasonic", "PANASONIC SC384", "WV-SC384", "0080451234ab", url));
		listener.processDevice(device("Panasonic", "VP 120", "BL-VP120", "0080451234ac", url));
		listener.processDevice(device("Panasonic", "Network Camera", "K-EW114", "0080451234ad", url));
		listener.processDevice(device("AXIS", "AXIS M1065-LW", "M1065-LW", "00408c123456", url));
		// The last accepted device has a different manufacturer string but is reported with the
		// same brand string as the first three. Its serial 3ce36b123456 becomes 3c:e3:6b:12:34:56.
		listener.processDevice(device("General", "IPC-HDW1230S", "IPC-HDW1230S-S2", "3ce36b123456", url));
		// Dropped: another maker, no serial, no presentation URL, a BL-C model whose host is in no ARP table.
		listener.processDevice(device("Sony", "SNC-CH110", "SNC-CH110", "0080451234ae", url));
		listener.processDevice(device("General", "IPC", "IPC-1", null, url));
		listener.processDevice(device("General", "IPC", "IPC-2", "0080451234af", null));
		listener.processDevice(device("Panasonic", "BL-C210", "BL-C210", "0080451234b0", url));

		List<String> reported = new ArrayList<>();
		// Only the five accepted devices reach found, in the order they were processed, each
		// reported under its model number.
		for (CameraDevice d : found) reported.add(d._brand + " " + d._model + " " + d._mac + " " + d._ip);
		assertEquals(List.of("PANASONIC WV-SC384 00:80:45:12:34:ab " + url, "PANASONIC BL-VP120 00:80:45:12:34:ac " + url,
				"PANASONIC K-EW114 00:80:45:12:34:ad " + url, "AXIS M1065-LW 00:40:8c:12:34:56 " + url,
				"PANASONIC IPC-HDW1230S-S2 3c:e3:6b:12:34:56 " + url), reported);
	}

	@Test
	public void panasonicInformsMapToModelAndMacAndBadOnesAreSkipped() throws Exception {
		int port;
		// Port 0 picks any free port, which is released again before the sniffer and the test
		// socket bind it.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Map<String, String> found = new ConcurrentHashMap<>();
		Application app = RuntimeEnvironment.getApplication();
		// Uses the free port instead of PHONE_PORT.
		PanasonicSniffer sniffer = new PanasonicSniffer(app, "test", port);
		sniffer.setListener(new DeviceListener() {
			@Override
			public void onSearchFinished() {
			}

			@Override
			public void onDeviceFound(CameraDevice device) {
				found.put(device._mac, device._brand + " " + device._model + " " + device._ip + ":" + device._port);
			}
		});
		// The discovery message goes to the Wi-Fi broadcast address: 127.0.0.1 for this DHCP info.
		loopbackDhcp(app);
		try (DatagramSocket camera = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
			camera.setSoTimeout(5000);
			sniffer.sendMessage("hello");
			DatagramPacket hello = new DatagramPacket(new byte[16], 16);
			camera.receive(hello);
			assertEquals("hello", new String(hello.getData(), 0, hello.getLength()));
		}
		// receive() blocks its thread until close(), so it runs on a thread of its own.
		Thread receiving = new Thread(sniffer::receive);
		receiving.start();
		// The model strings are mapped as the final assertion shows: VT164CE to BL-VT164, SW 174W
		// to WV-SW174W, and WV-S1131 unchanged.
		panasonicCamera(0xAC, "PANASONIC VT164CE", port, 40);
		await(() -> !found.isEmpty());
		// A datagram too short to parse and one without an address record: skipped, the loop goes on.
		byte[] noAddress = PanasonicCamera.inform(new byte[] { 0, 0, 0, 0, 0, 1 }, 80, "x", "SC384");
		noAddress[0x31] = 33;
		try (DatagramSocket bad = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			for (byte[] message : new byte[][] { "hello".getBytes(), noAddress }) {
				bad.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), port));
			}
		}
		// These two are found after the bad datagrams, which shows the loop kept running.
		panasonicCamera(0xAD, "SW 174W", port, 40);
		panasonicCamera(0xAE, "WV-S1131", port, 40);
		await(() -> found.size() >= 3);
		assertEquals(Map.of("00:80:45:12:34:ac", "PANASONIC BL-VT164 127.0.0.1:80",
				"00:80:45:12:34:ad", "PANASONIC WV-SW174W 127.0.0.1:80",
				"00:80:45:12:34:ae", "PANASONIC WV-S1131 127.0.0.1:80"), found);

		// close() only clears the running flag, so the thread has to reach its next check within
		// the 5000 join.
		sniffer.close();
		receiving.join(5000);
		assertFalse(receiving.isAlive());
	}

	@Test
	public void informParserLogsMismatchesButStopsOnShortOrOverrunMessages() throws Exception {
		// The assertions show that trailing spaces in the camera name are kept and the NULs after
		// the model are dropped.
		byte[] inform = PanasonicCamera.inform(new byte[] { 0, (byte) 0x80, 0x45, 0x12, 0x34, 0x56 }, 8080, "Door  ", "SC384\0\0");
		inform[0] = 9; // header, and so the checksum, no longer match: still parsed
		inform[0x18] = 9; // identifier
		PanasonicInformParser parser = new PanasonicInformParser(new DatagramPacket(inform, inform.length));
		assertEquals("SC384", parser.getModelName());
		assertEquals("Door  ", parser.getCameraName());
		assertEquals(8080, parser.getPort());
		assertEquals("/127.0.0.1", parser.getIpAddress().toString());

		// A length of 47 is too short to parse, so both getPayload and getModelName throw
		// MessageException.
		PanasonicInformParser tooShort = new PanasonicInformParser(new DatagramPacket(inform, 47));
		assertThrows(MessageException.class, tooShort::getPayload);
		assertThrows(MessageException.class, tooShort::getModelName);

		// The first record's length runs past the end: nothing is kept.
		inform[0x32] = 0x7F;
		PanasonicInformParser overrun = new PanasonicInformParser(new DatagramPacket(inform, inform.length));
		// getPayload still returns 6 bytes; only the address lookup fails.
		assertEquals(6, overrun.getPayload().length);
		assertThrows(MessageException.class, overrun::getIpAddress);
	}
}
