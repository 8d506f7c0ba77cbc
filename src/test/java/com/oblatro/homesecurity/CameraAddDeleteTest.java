/*
 * Drives the app's CameraManagerWizardPlugin through execute() as the page would. For calls the
 * page does not make, it builds a CameraWizard or CloudCamera directly with an Events listener.
 * All of this runs against a CloudServerStandIn and IpCameraStandIn objects on 127.0.0.1. Each
 * test gets a new server and a newly started activity from the @Before method, and @After stops
 * the server and every camera made through camera(). Each result is checked twice: in the text
 * handed back to the page, and in the state left on the server and the cameras. Every wait goes
 * through TestApp.await with one shared limit.
 */
package com.oblatro.homesecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.zenvalin.camera_sniffer_android_lib.cameras.CloudCamera;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizard;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.CloudServerStandIn;
import standins.IpCameraStandIn;
import standins.IpCameraStandIn.Dialect;

/** Adding and deleting cameras, deleting a zone, the camera snapshot. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddDeleteTest {

	/**
	 * The server is built with these three values, and both setData and cameraWizard send the same
	 * user and session, so the plugin's requests match the server's account.
	 */
	static final String USER = "user-17", SESSION = "session-42", ACCOUNT_PASSWORD = "account-pw";

	CloudServerStandIn server;
	final List<IpCameraStandIn> cameras = new ArrayList<>();
	MainActivity activity;
	/**
	 * Looked up by name on this test's own activity, so each test talks to the plugin as
	 * registered in the app.
	 */
	CordovaPlugin wizard;

	/** Records the wizard's events for the calls the page does not make. */
	static class Events implements CameraWizardListener {
		/**
		 * Entries are "added <id> <error>", "zoneDeleted <id> <error>", "credentialsSet <error>"
		 * or "snapshot <ok>", in the order the callbacks arrive, and tests compare them as whole
		 * strings.
		 */
		final List<String> log = new ArrayList<>();
		/**
		 * Holds the bytes of the latest onGetCameraSnapshot call and stays null until one arrives.
		 */
		byte[] snapshot;

		/**
		 * deviceFound, wasCameraDeleted and the two credential checks add nothing to log, so they
		 * can never satisfy a wait on it.
		 */
		public void deviceFound(CameraDevice device, CameraWizardError error) {}
		public void wasCameraAdded(CameraDevice device, Integer cameraId, CameraWizardError error) { log.add("added " + cameraId + " " + error.name()); }
		public void wasZoneDeleted(Integer zoneId, CameraWizardError error) { log.add("zoneDeleted " + zoneId + " " + error.name()); }
		public void wasCameraDeleted(Integer cameraId, CameraWizardError error) {}
		public void areCameraCredentialsSet(CameraDevice device, CameraWizardError error) { log.add("credentialsSet " + error.name()); }
		public void areDefaultCameraCredentialsSet(CameraDevice device, boolean set, CameraWizardError error) {}
		public void wasCameraCredentialsChecked(CameraDevice device, boolean valid, CameraWizardError error) {}
		public void onGetCameraSnapshot(boolean ok, byte[] bytes) { log.add("snapshot " + ok); snapshot = bytes; }
	}

	@Before
	public void startServerAndApp() throws Exception {
		CloudServerStandIn.useTrustStore();
		server = new CloudServerStandIn(USER, SESSION, ACCOUNT_PASSWORD);
		activity = TestApp.start();
		wizard = TestApp.pluginManager(activity).getPlugin("CameraManagerWizardPlugin");
	}

	@After
	public void stopServers() {
		server.stop();
		for (IpCameraStandIn camera : cameras) {
			camera.stop();
		}
	}

	/**
	 * Tests must create cameras here rather than with the constructor, or the camera is left
	 * running after the test.
	 */
	IpCameraStandIn camera(Dialect dialect, String model, String mac, String user, String password) throws Exception {
		IpCameraStandIn camera = new IpCameraStandIn(dialect, model, mac, user, password);
		cameras.add(camera);
		return camera;
	}

	/**
	 * Same helper as CameraDiscoveryTest's await, but with a limit of 30000 instead of 10000.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		TestApp.await(30000, done);
	}

	/** Runs a page call and returns its first result's message, "OK " or "ERROR " first. */
	String call(String action, String json) throws Exception {
		// A new Page for each call, so results from earlier calls cannot satisfy this wait.
		TestApp.Page page = new TestApp.Page();
		// The argument is wrapped in brackets because execute takes a JSONArray whose first
		// element is the page's object. org.json's lenient parser accepts the unquoted keys and
		// single quotes the tests use.
		wizard.execute(action, new JSONArray("[" + json + "]"), page);
		// Only the first result is awaited and read, so any later ones are ignored.
		await(() -> !page.results.isEmpty());
		PluginResult result = page.results.get(0);
		// getStatus returns an int, so it is compared with the ordinal. For example, an OK result
		// whose message is {"cameraId":5} yields "OK {"cameraId":5}".
		return (result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ") + result.getMessage();
	}

	void setData(String cameraUser, String defaultPassword, String newPassword) throws Exception {
		// Keys are the ones the page sends to setData. serverIp and serverHttpsPort point the
		// plugin at this test's server, with the port sent as a string.
		JSONObject data = new JSONObject().put("accountUserName", "owner").put("accountPassword", ACCOUNT_PASSWORD)
				.put("cameraUserName", cameraUser).put("cameraDefaultPassword", defaultPassword)
				.put("cameraPassword", newPassword).put("serverIp", "127.0.0.1")
				.put("serverHttpsPort", String.valueOf(server.port())).put("sessionId", SESSION).put("userId", USER);
		// Only the OK prefix is checked, not the message that follows it.
		assertTrue(call("setData", data.toString()).startsWith("OK"));
	}

	/** Hands the camera to the wizard's sniffer as discovery does; returns the device. */
	CameraDevice discovered(String brand, IpCameraStandIn camera) throws Exception {
		// The IP is always loopback and the port is the camera's own, so the plugin's requests to
		// the device reach this IpCameraStandIn.
		CameraDevice device = new CameraDevice(brand, camera.model, "127.0.0.1", camera.mac, camera.port());
		// Reaches the sniffer through private members: the plugin's wizardAPIManager field, its
		// getCameraWizard(), then CameraWizard's _cameraSniffer, whose addDevice is called so the
		// plugin knows the device without running a network search. Renaming any of these members
		// breaks the tests at run time, not at compile time.
		Field manager = wizard.getClass().getDeclaredField("wizardAPIManager");
		manager.setAccessible(true);
		Object cameraWizard = manager.get(wizard).getClass().getMethod("getCameraWizard").invoke(manager.get(wizard));
		Field sniffer = CameraWizard.class.getDeclaredField("_cameraSniffer");
		sniffer.setAccessible(true);
		Method addDevice = sniffer.getType().getDeclaredMethod("addDevice", CameraDevice.class);
		addDevice.setAccessible(true);
		addDevice.invoke(sniffer.get(cameraWizard), device);
		return device;
	}

	CameraWizard cameraWizard(Events events) {
		// Each call builds a new wizard for the same user, session and server, used for calls the
		// page does not make.
		return new CameraWizard(activity, events, USER, SESSION, "127.0.0.1", String.valueOf(server.port()));
	}

	@Test
	public void addsCloudCameraWithItsDefaultPassword() throws Exception {
		// The camera starts with user admin and password 12345. setData passes 12345 as the
		// default password and newpass1 as the new one, so the add has to log in with the default
		// and then change it.
		IpCameraStandIn cam = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:01:02:03", "admin", "12345");
		setData("admin", "12345", "newpass1");
		discovered("Dahua", cam);

		// The camera was made with a lower-case, colon-separated MAC, but the page writes dashes
		// and capitals, and the result echoes the page's form.
		String result = call("addCamera", "{mac: '3C-EF-8C-01-02-03', name: 'Front door', zoneName: 'Garden'}");

		CloudServerStandIn.Camera onServer = server.camera(cam.mac);
		assertEquals("OK {\"cameraId\":" + onServer.id + ",\"mac\":\"3C-EF-8C-01-02-03\"}", result);
		assertEquals("newpass1", cam.password);
		// The zone named in the call is created on the server, and its id is stored as a string in
		// the camera's folder_id field.
		assertEquals(String.valueOf(server.zoneNamed("Garden").id), onServer.fields.get("folder_id"));
		// The key the server holds for the camera has been written into the camera's settings
		// under panasonic.Kind1.RPassword.
		assertEquals(onServer.key, cam.settings.get("panasonic.Kind1.RPassword"));
		assertTrue(onServer.connected);
	}

	@Test
	public void addsLegacyAndNonLegacyPanasonic() throws Exception {
		// The legacy model is added with an empty zone name. The assertions show the server then
		// gets a zone whose name joins the brand and model strings with nothing between them.
		IpCameraStandIn legacy = camera(Dialect.PANASONIC, "BB-HCM701", "00:80:f0:aa:00:01", "root123", "admin123");
		setData("root123", "admin123", "secret99");
		discovered("PANASONIC", legacy);
		String result = call("addCamera", "{mac: '00-80-F0-AA-00-01', name: 'Hall', zoneName: ''}");

		CloudServerStandIn.Camera onServer = server.camera(legacy.mac);
		assertEquals("OK {\"cameraId\":" + onServer.id + ",\"mac\":\"00-80-F0-AA-00-01\"}", result);
		assertEquals("secret99", legacy.password);
		assertNotNull(server.zoneNamed("PANASONICBB-HCM701"));
		assertEquals("-1", onServer.fields.get("channel"));
		assertEquals(onServer.key, legacy.settings.get("HttpServer.RPassword"));
		assertEquals("jpeg", onServer.details.get("live_video_mode"));
		assertEquals("2", onServer.details.get("pir_level"));

		// The second model uses different credentials, so setData runs again first and the plugin
		// uses the new user and passwords.
		IpCameraStandIn ipro = camera(Dialect.PANASONIC, "WV-SC385", "00:80:f0:aa:00:02", "admin", "12345");
		setData("admin", "12345", "pass1234");
		discovered("PANASONIC", ipro);
		result = call("addCamera", "{mac: '00-80-F0-AA-00-02', name: 'Gate', zoneName: 'Drive'}");

		onServer = server.camera(ipro.mac);
		assertEquals("OK {\"cameraId\":" + onServer.id + ",\"mac\":\"00-80-F0-AA-00-02\"}", result);
		assertEquals("pass1234", ipro.password);
		assertTrue(onServer.connected);
		// pir_level is set for the legacy model above but must be absent here.
		assertNull(onServer.details.get("pir_level"));
	}

	@Test
	public void addsAxisCameraWithRemoteServiceOnAndOff() throws Exception {
		Events events = new Events();
		IpCameraStandIn on = camera(Dialect.AXIS, "M1034-W", "00:40:8c:00:00:01", "root", "pass");
		// With remote service already on, the add reports success without the delayed step the
		// second camera goes through below.
		on.remoteService(true, server.dispatcherUrl());
		cameraWizard(events).addCamera(new CameraDevice("AXIS", on.model, "127.0.0.1", "00-40-8C-00-00-01", on.port()),
				"Porch", "Yard", "root", "pass");
		await(() -> !events.log.isEmpty());
		assertEquals("added " + server.camera(on.mac).id + " SUCCESSFUL_TASK", events.log.remove(0));
		assertTrue(server.camera(on.mac).connected);

		IpCameraStandIn off = camera(Dialect.AXIS, "M1034-W", "00:40:8c:00:00:02", "root", "pass");
		off.remoteService(false, server.dispatcherUrl());
		cameraWizard(events).addCamera(new CameraDevice("AXIS", off.model, "127.0.0.1", "00-40-8C-00-00-02", off.port()),
				"Shed", "Yard", "root", "pass");
		// Waits until the add has scheduled a main-looper task more than 10 seconds past the
		// looper's current time; that task is the delayed step taken when remote service is off.
		await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 10000);
		int zones = server.zones.size();
		// Advancing the paused looper by 19 seconds must not run that step, so the zone count
		// stays the same. The short sleep gives any request that did start time to reach the
		// server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		Thread.sleep(200);
		assertEquals(zones, server.zones.size());
		// One more second, 20 in all, runs the step. The add then completes, and the camera ends
		// with remote service on and connected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> !events.log.isEmpty());
		assertEquals("added " + server.camera(off.mac).id + " SUCCESSFUL_TASK", events.log.get(0));
		assertTrue(off.remoteService && server.camera(off.mac).connected);
	}

	@Test
	public void deletesCameraAndReportsUnknownId() throws Exception {
		setData("admin", "12345", "newpass1");
		// addKnownCamera puts a camera on the server directly, so delete is tested without an add
		// first.
		int id = server.addKnownCamera("3c:ef:8c:0a:0b:0c").id;

		assertEquals("OK {\"cameraId\":" + id + "}", call("deleteCamera", "{cameraId: " + id + "}"));
		assertNull(server.camera(String.valueOf(id)));
		// A second delete of the same id gets code 700, the same answer
		// deletesThatGetNoReplyReportAFailure gets when the server never replies.
		assertEquals("ERROR {\"code\":700,\"description\":\"Failed deleting camera from server.\"}",
				call("deleteCamera", "{cameraId: " + id + "}"));
	}

	@Test
	public void deletesZoneAfterACameraWasAddedToANewOne() throws Exception {
		IpCameraStandIn cam = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:01:02:04", "admin", "12345");
		setData("admin", "12345", "newpass1");
		discovered("Dahua", cam);
		// This add creates the zone Patio, whose id is then read back from the server for the
		// delete.
		assertTrue(call("addCamera", "{mac: '3C-EF-8C-01-02-04', name: 'Back', zoneName: 'Patio'}").startsWith("OK"));
		int zoneId = server.zoneNamed("Patio").id;

		Events events = new Events();
		// The delete goes through a newly built CameraWizard, not the plugin, yet it removes a
		// zone that an add through the plugin created.
		cameraWizard(events).deleteCameraZoneWithId(zoneId);
		await(() -> !events.log.isEmpty());
		assertEquals("zoneDeleted " + zoneId + " SUCCESSFUL_TASK", events.log.get(0));
		assertNull(server.zoneNamed("Patio"));
	}

	@Test
	public void getsTheCameraSnapshot() throws Exception {
		// The camera already has the password newpass1, so no setData or add is needed and the
		// snapshot request goes straight to the camera with that password.
		IpCameraStandIn cam = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:01:02:05", "admin", "newpass1");
		Events events = new Events();
		CloudCamera cloudCamera = new CloudCamera("Dahua", cam.model, "127.0.0.1", "3C-EF-8C-01-02-05", cam.port());
		cloudCamera.setCloudCameraListener(events);

		cloudCamera.getCameraSnapshot("newpass1");
		await(() -> !events.log.isEmpty());
		assertEquals("snapshot true", events.log.get(0));
		assertArrayEquals(IpCameraStandIn.jpeg(), events.snapshot);
		// A wrong password must report false through the same listener. The wait is for two
		// entries because the first one is still in the log.
		cloudCamera.getCameraSnapshot("wrong");
		await(() -> events.log.size() > 1);
		assertEquals("snapshot false", events.log.get(1));
	}

	@Test
	public void addCameraReportsTheErrorsItsChainsCheck() throws Exception {
		// Each block below breaks a different step of the add and checks the answer the page gets:
		// a bad name (101), a camera whose password is no longer the default, a MAC the server
		// refuses (603), a MAC never discovered, and a wrong password through the direct wizard
		// call.
		setData("admin", "12345", "newpass1");
		discovered("Dahua", camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:00:00:01", "admin", "12345"));
		// The slash makes the name invalid, and this is caught before anything reaches the server,
		// so the server still has no cameras.
		assertEquals("ERROR {\"code\":101,\"description\":\"The name of the camera contains invalid characters or empty.\"}",
				call("addCamera", "{mac: '3C-EF-8C-00-00-01', name: 'Door/1', zoneName: 'Garden'}"));
		assertTrue(server.cameras.isEmpty());

		IpCameraStandIn changed = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:00:00:02", "admin", "someone-else");
		discovered("Dahua", changed);
		// The camera's password differs from the default 12345, so the login fails. The page gets
		// an object with isCredentialsValidate false instead of a code, and the camera's password
		// is left unchanged.
		assertEquals("ERROR {\"isCredentialsValidate\":false}", call("addCamera", "{mac: '3C-EF-8C-00-00-02', name: 'Door', zoneName: 'Garden'}"));
		assertEquals("someone-else", changed.password);

		discovered("Dahua", camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:00:00:03", "admin", "12345"));
		// refusedMacs takes the MAC in lower case without separators, so 3C-EF-8C-00-00-03 becomes
		// 3cef8c000003.
		server.refusedMacs.add("3cef8c000003");
		assertEquals("ERROR {\"code\":603,\"description\":\"Something wrong happened adding camera on server.\"}",
				call("addCamera", "{mac: '3C-EF-8C-00-00-03', name: 'Door', zoneName: 'Refused'}"));
		assertNull(server.camera("3cef8c000003"));
		assertNull(server.zoneNamed("Refused"));

		// This MAC was never passed to discovered(), so the plugin has no such device and answers
		// with the plain string "exception".
		assertEquals("ERROR \"exception\"", call("addCamera", "{mac: '3C-EF-8C-00-00-09', name: 'Door', zoneName: 'Garden'}"));

		Events events = new Events();
		IpCameraStandIn axis = camera(Dialect.AXIS, "M1034-W", "00:40:8c:00:00:03", "root", "pass");
		// Passing "wrong" to a camera whose password is "pass" reports id -1 with
		// UNAUTHORIZED_CAMERA_ACCESS.
		cameraWizard(events).addCamera(new CameraDevice("AXIS", axis.model, "127.0.0.1", "00-40-8C-00-00-03", axis.port()),
				"Porch", "Yard", "root", "wrong");
		await(() -> !events.log.isEmpty());
		assertEquals("added -1 UNAUTHORIZED_CAMERA_ACCESS", events.log.get(0));
	}

	@Test
	public void passwordsWithAmpersandsAndSpacesReachTheCamera() throws Exception {
		// An ampersand and a space in the new password must reach the camera intact on every path:
		// the plugin add for the CLOUD dialect, the plugin add for the legacy model, and the
		// direct setCredentialsCloudCamera call.
		IpCameraStandIn cloud = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:01:02:06", "admin", "12345");
		setData("admin", "12345", "new&pass 1");
		discovered("Dahua", cloud);
		assertTrue(call("addCamera", "{mac: '3C-EF-8C-01-02-06', name: 'Side', zoneName: 'Garden'}").startsWith("OK"));
		assertEquals("new&pass 1", cloud.password);

		IpCameraStandIn legacy = camera(Dialect.PANASONIC, "BB-HCM701", "00:80:f0:aa:00:03", "root123", "admin123");
		setData("root123", "admin123", "se&cret 9");
		discovered("PANASONIC", legacy);
		assertTrue(call("addCamera", "{mac: '00-80-F0-AA-00-03', name: 'Hall', zoneName: ''}").startsWith("OK"));
		assertEquals("se&cret 9", legacy.password);

		Events events = new Events();
		IpCameraStandIn axis = camera(Dialect.AXIS, "M1034-W", "00:40:8c:00:00:04", "root", "pass");
		// Arguments are the device, the current user and password, then the new password.
		cameraWizard(events).setCredentialsCloudCamera(new CameraDevice("AXIS", axis.model, "127.0.0.1", "00-40-8C-00-00-04", axis.port()),
				"root", "pass", "new&pass 1");
		await(() -> !events.log.isEmpty());
		assertEquals("credentialsSet SUCCESSFUL_TASK", events.log.get(0));
		assertEquals("new&pass 1", axis.password);
	}

	@Test
	public void deletesThatGetNoReplyReportAFailure() throws Exception {
		setData("admin", "12345", "newpass1");
		int id = server.addKnownCamera("3c:ef:8c:0a:0b:0d").id;
		// droppedCalls lists server paths that get no reply. A delete left unanswered reports the
		// same code 700 as an unknown id.
		server.droppedCalls.add("camera/deleteCamera");
		assertEquals("ERROR {\"code\":700,\"description\":\"Failed deleting camera from server.\"}",
				call("deleteCamera", "{cameraId: " + id + "}"));

		discovered("Dahua", camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:00:00:04", "admin", "12345"));
		server.refusedMacs.add("3cef8c000004");
		// The refusal is followed by a zone removal the server does not answer, and the page still
		// gets 603.
		server.droppedCalls.add("zones/removeZone");
		assertEquals("ERROR {\"code\":603,\"description\":\"Something wrong happened adding camera on server.\"}",
				call("addCamera", "{mac: '3C-EF-8C-00-00-04', name: 'Door', zoneName: 'Refused'}"));
	}

	@Test
	public void addEndsWhereTheServerGivesNoId() throws Exception {
		setData("admin", "12345", "newpass1");
		IpCameraStandIn cam = camera(Dialect.CLOUD, "IPC-HDW1230S", "3c:ef:8c:00:00:05", "admin", "12345");
		discovered("Dahua", cam);
		// withheldId drops one id from the server's replies. Without ZoneId the add stops with
		// 602, and without CameraId it stops with 603.
		server.withheldId = "ZoneId";
		assertEquals("ERROR {\"code\":602,\"description\":\"Something wrong happened adding camera on server.\"}",
				call("addCamera", "{mac: '3C-EF-8C-00-00-05', name: 'Door', zoneName: 'Lawn'}"));
		server.withheldId = "CameraId";
		assertEquals("ERROR {\"code\":603,\"description\":\"Something wrong happened adding camera on server.\"}",
				call("addCamera", "{mac: '3C-EF-8C-00-00-05', name: 'Door', zoneName: 'Lawn'}"));
		// Neither failed add wrote anything to the camera's settings.
		assertTrue(cam.settings.isEmpty());

		Events events = new Events();
		IpCameraStandIn axis = camera(Dialect.AXIS, "M1034-W", "00:40:8c:00:00:05", "root", "pass");
		axis.remoteService(true, server.dispatcherUrl());
		CameraDevice device = new CameraDevice("AXIS", axis.model, "127.0.0.1", "00-40-8C-00-00-05", axis.port());
		// The same two withheld ids on the direct path for Dialect.AXIS both report
		// ERROR_ADDING_CAMERA_DCII, the same listener error PanasonicZoneIdCallback reports.
		server.withheldId = "ZoneId";
		cameraWizard(events).addCamera(device, "Porch", "Yard", "root", "pass");
		await(() -> !events.log.isEmpty());
		server.withheldId = "CameraId";
		cameraWizard(events).addCamera(device, "Porch", "Yard", "root", "pass");
		await(() -> events.log.size() > 1);
		// A later request ends after any the add left running, so its report comes last.
		int zoneId = server.zoneNamed("Yard").id;
		// Deleting the zone the two adds created gives a third report, one the wait can tell apart
		// from theirs.
		cameraWizard(events).deleteCameraZoneWithId(zoneId);
		await(() -> events.log.get(events.log.size() - 1).startsWith("zoneDeleted"));
		// The log must hold exactly these three entries, so a failed add that reported twice would
		// make this fail.
		assertEquals(List.of("added -1 ERROR_ADDING_CAMERA_DCII", "added -1 ERROR_ADDING_CAMERA_DCII",
				"zoneDeleted " + zoneId + " SUCCESSFUL_TASK"), events.log);
	}
}
