/*
 * Stands in for the camera cloud server: its HTTPS XML API under api/camera/, api/zones/,
 * api/firmware/ and api/motrec/, and the plain HTTP port cameras call in on once their PnP
 * (remote HTTP) settings point at it. Written from the app's callers; 127.0.0.1 only.
 *
 * Every API reply is one line of XML whose root carries a numeric code attribute and an <Ok/>
 * child on success, an <Error> child otherwise. The server keeps state: it issues zone and camera
 * ids and keys, knows which zones and cameras exist, checks user_id and session_id against those
 * it was started with, and keeps each camera's Wi-Fi state (the networks it sees, whether
 * wireless is on, the network it was last told to join). The certificate is self-signed and made
 * at start with the JDK's keytool; runs and tests trust it through javax.net.ssl.trustStore and
 * javax.net.ssl.trustStorePassword (useTrustStore() sets both), so the app's trust manager stays
 * as it is.
 */
package standins;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServerStandIn {

	public static final String STORE_PASSWORD = "standin";
	private static File keyStore;
	private static File trustStore;

	public static final class Zone {
		public final int id;
		public final String name;

		Zone(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public static final class Network {
		public final String ssid, band, encryption;

		public Network(String ssid, String band, String encryption) {
			this.ssid = ssid;
			this.band = band;
			this.encryption = encryption;
		}
	}

	/** A camera's Wi-Fi side; a test sets networks and enabled, enableWirelessFunctionality the rest. */
	public static final class Wifi {
		public final List<Network> networks = new CopyOnWriteArrayList<>();
		public volatile boolean enabled;
		public volatile Network joined;
		public volatile String password, keyType;
	}

	public static final class Camera {
		public final int id;
		public final String key, mac;
		public final Map<String, String> fields = new ConcurrentHashMap<>();
		public final Map<String, String> details = new ConcurrentHashMap<>();
		public volatile boolean connected;
		public final Wifi wifi = new Wifi();

		Camera(int id, String key, String mac) {
			this.id = id;
			this.key = key;
			this.mac = mac;
		}
	}

	public final String userId, sessionId, accountPassword;
	public final Map<Integer, Zone> zones = new ConcurrentHashMap<>();
	public final Map<Integer, Camera> cameras = new ConcurrentHashMap<>();
	/** MACs the server takes no camera from: it stores the camera but issues key 0. */
	public final Set<String> refusedMacs = ConcurrentHashMap.newKeySet();
	/** Calls ("zones/removeZone") whose connection the server closes with no reply. */
	public final Set<String> droppedCalls = ConcurrentHashMap.newKeySet();
	/** An id element ("ZoneId", "CameraId") the server sends empty. */
	public volatile String withheldId;
	/** MACs that called in on the dispatch port (remote service), by normalized MAC. */
	public final Set<String> calledIn = ConcurrentHashMap.newKeySet();
	/** How long waitForCameratoConnect and a waiting addAxisPnpCamera wait for the camera. */
	public volatile long connectWaitMillis = 5000;
	private final AtomicInteger ids = new AtomicInteger(1);
	private final Api api = new Api();
	private final CallIn callIn = new CallIn();

	public CloudServerStandIn(String userId, String sessionId, String accountPassword) throws Exception {
		this.userId = userId;
		this.sessionId = sessionId;
		this.accountPassword = accountPassword;
		makeStores();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		api.makeSecure(context.getServerSocketFactory(), null);
		api.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		callIn.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	/** Points javax.net.ssl.trustStore (and its password) at a store holding the server's certificate. */
	public static synchronized void useTrustStore() throws Exception {
		makeStores();
		System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
	}

	private static synchronized void makeStores() throws Exception {
		if (trustStore != null && trustStore.exists()) {
			return;
		}
		File dir = Files.createTempDirectory("cloud-standin").toFile();
		dir.deleteOnExit();
		File key = new File(dir, "server.p12"), cert = new File(dir, "server.pem"), trust = new File(dir, "trust.p12");
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", key.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", key.getPath(), "-storepass", STORE_PASSWORD,
				"-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-storetype", "PKCS12",
				"-keystore", trust.getPath(), "-storepass", STORE_PASSWORD);
		for (File f : new File[] {key, cert, trust}) {
			f.deleteOnExit();
		}
		keyStore = key;
		trustStore = trust;
	}

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
			process.destroyForcibly();
			throw new IOException("keytool failed: " + output);
		}
	}

	public int port() {
		return api.getListeningPort();
	}

	/** The plain HTTP port cameras call in on (ServerInfo's HttpPort, the PnP URL's port). */
	public int callInPort() {
		return callIn.getListeningPort();
	}

	/** Where remote-service (Axis) cameras call in with their MAC. */
	public String dispatcherUrl() {
		return "http://127.0.0.1:" + callInPort() + "/dispatch";
	}

	public void stop() {
		api.stop();
		callIn.stop();
	}

	public Zone zoneNamed(String name) {
		for (Zone zone : zones.values()) {
			if (zone.name.equals(name)) {
				return zone;
			}
		}
		return null;
	}

	/** The camera with this id ("12") or MAC (any separators, any case), or null. */
	public Camera camera(String idOrMac) {
		if (idOrMac == null) {
			return null;
		}
		if (idOrMac.length() < 12) {
			return cameras.get(parse(idOrMac));
		}
		String mac = normalize(idOrMac);
		for (Camera camera : cameras.values()) {
			if (camera.mac.equals(mac)) {
				return camera;
			}
		}
		return null;
	}

	/** Registers a camera as added earlier (in no zone), as the Wi-Fi calls expect. */
	public Camera addKnownCamera(String mac) {
		return newCamera(mac, newKey());
	}

	public static String normalize(String mac) {
		return mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase();
	}

	private static String newKey() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	private Camera newCamera(String mac, String key) {
		int id = ids.getAndIncrement();
		Camera camera = new Camera(id, key, normalize(mac));
		cameras.put(id, camera);
		return camera;
	}

	private boolean awaitConnection(Camera camera) {
		long deadline = System.currentTimeMillis() + connectWaitMillis;
		while (!camera.connected && System.currentTimeMillis() < deadline) {
			if (calledIn.contains(camera.mac)) {
				camera.connected = true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return camera.connected;
	}

	private static String ok(String body) {
		return "<Response code=\"200\"><Ok/>" + body + "</Response>";
	}

	private static String error(int code, String message) {
		return "<Response code=\"" + code + "\"><Error>" + escape(message) + "</Error></Response>";
	}

	private static String element(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String networkXml(Network network) {
		return "<WirelessInfo>" + element("SSID", network.ssid) + element("Band", network.band)
				+ element("Encryption", network.encryption) + "</WirelessInfo>";
	}

	/** Answers one API call: group is camera, zones, firmware or motrec. */
	String answer(String group, String call, Map<String, String> p) {
		if (!userId.equals(p.get("user_id")) || !sessionId.equals(p.get("session_id"))) {
			return error(401, "Invalid user or session");
		}
		String ofGroup = group + "/" + call;
		switch (ofGroup) {
			case "camera/getNrOfChannels": {
				String model = String.valueOf(p.get("model"));
				return ok(element("NrOfChannels", model.matches(".*(NVR|DVR|XVR).*") ? 4 : 0));
			}
			case "firmware/getPnPURL":
				return ok(element("PnPURL", "http://127.0.0.1:" + callInPort() + "/pnp/v" + p.get("version")));
			case "zones/addZone": {
				String name = p.get("name");
				if (name == null || name.isEmpty()) {
					return error(400, "Zone name missing");
				}
				int id = ids.getAndIncrement();
				zones.put(id, new Zone(id, name));
				return ok(element("ZoneId", id));
			}
			case "zones/removeZone":
				return zones.remove(parse(p.get("zone_id"))) != null ? ok("") : error(404, "Unknown zone");
			case "camera/addCamera":
			case "camera/addAxisPnpCamera": {
				String mac = p.get("mac");
				if (!zones.containsKey(parse(p.get("folder_id")))) {
					return error(404, "Unknown zone");
				}
				if (mac == null || normalize(mac).length() != 12) {
					return error(400, "Invalid MAC");
				}
				if (camera(mac) != null) {
					return error(409, "Camera already added");
				}
				Camera camera = newCamera(mac, refusedMacs.contains(normalize(mac)) ? "0" : newKey());
				camera.fields.putAll(p);
				if ("yes".equals(p.get("wait_connection")) && !awaitConnection(camera)) {
					cameras.remove(camera.id);
					return error(408, "Camera did not connect");
				}
				return ok("<Camera>" + element("CameraId", camera.id) + element("CameraKey", camera.key) + "</Camera>");
			}
			default:
				break;
		}
		Camera camera = camera(p.get("camera_id"));
		if (camera == null) {
			return error(404, "Unknown camera");
		}
		switch (ofGroup) {
			case "camera/getCameraServer":
				return ok("<ServerInfo>" + element("GlobalIp", "127.0.0.1") + element("HttpsPort", port())
						+ element("HttpPort", callInPort()) + "</ServerInfo>");
			case "camera/waitForCameratoConnect":
				return awaitConnection(camera) ? ok("") : error(408, "Camera did not connect");
			case "camera/deleteCamera":
				if (!accountPassword.equals(p.get("password"))) {
					return error(403, "Wrong password");
				}
				cameras.remove(camera.id);
				return ok("");
			case "camera/deleteCameraUnauthorized":
				cameras.remove(camera.id);
				return ok("");
			case "camera/setCameraDetails":
				camera.details.putAll(p);
				return ok("");
			case "motrec/setPIRDetectionSettings":
				if (parse(p.get("pir_level")) < 0) {
					return error(400, "Invalid PIR level");
				}
				camera.details.put("pir_level", p.get("pir_level"));
				return ok("");
			case "camera/getAvailableNetworks": {
				StringBuilder list = new StringBuilder("<WirelessNetworks>");
				for (Network network : camera.wifi.networks) {
					list.append(networkXml(network));
				}
				return ok(list.append("</WirelessNetworks>").toString());
			}
			case "camera/isWirelessEnabled":
				return ok(element("IsWirelessEnabled", camera.wifi.enabled ? "yes" : "no"));
			case "camera/getWirelessInfo": {
				Network joined = camera.wifi.joined;
				return joined == null ? error(404, "No wireless network joined") : ok(networkXml(joined));
			}
			case "camera/enableWirelessFunctionality": {
				String ssid = p.get("ssid");
				if (ssid == null || ssid.isEmpty()) {
					return error(400, "SSID missing");
				}
				camera.wifi.joined = new Network(ssid, p.get("band"), p.get("encryption"));
				camera.wifi.password = p.get("password");
				camera.wifi.keyType = p.get("key_type");
				camera.wifi.enabled = true;
				return ok("");
			}
			default:
				return error(404, "Unknown call " + ofGroup);
		}
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private final class Api extends NanoHTTPD {
		Api() {
			super("127.0.0.1", 0);
		}

		@Override
		@SuppressWarnings("deprecation")
		public Response serve(IHTTPSession session) {
			String[] path = session.getUri().split("/");
			if (path.length == 4 && droppedCalls.contains(path[2] + "/" + path[3])) {
				throw new IllegalStateException("dropped");
			}
			String xml = path.length == 4 && path[1].equals("api") ? answer(path[2], path[3], session.getParms())
					: error(404, "Unknown path " + session.getUri());
			xml = withheldId == null ? xml : xml.replaceAll("<" + withheldId + ">[^<]*<", "<" + withheldId + "><");
			return newFixedLengthResponse(Response.Status.OK, "text/xml", xml);
		}
	}

	/** Cameras call in here: PnP cameras with ?id=&key=, remote-service cameras with ?mac=. */
	private final class CallIn extends NanoHTTPD {
		CallIn() {
			super("127.0.0.1", 0);
		}

		@Override
		@SuppressWarnings("deprecation")
		public Response serve(IHTTPSession session) {
			Map<String, String> p = session.getParms();
			if (p.containsKey("mac")) {
				calledIn.add(normalize(p.get("mac")));
				return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
			}
			Camera camera = camera(p.get("id"));
			if (!session.getUri().startsWith("/pnp/") || camera == null || !camera.key.equals(p.get("key"))
					|| camera.key.equals("0")) {
				return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Refused");
			}
			camera.connected = true;
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
		}
	}
}
