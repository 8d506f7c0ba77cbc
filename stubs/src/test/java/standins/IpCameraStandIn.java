/*
 * Stands in for an IP camera on the LAN: plain HTTP on 127.0.0.1 with Basic auth checked against
 * the camera's current user and password (401 otherwise), in one of the three dialects the app
 * speaks. Written from the app's callers.
 *
 * CLOUD (Dahua-type cgi-bin): magicBox getDeviceType, userManager modifyPassword (changes the
 * password), configManager setConfig (stores the settings; remote HTTP on makes the camera call in
 * on the given host, port and file with its id and key), snapshot.cgi (a JPEG).
 * PANASONIC: /live/index.html, /Get?Func=CameraName, /Set?Func=Admin (changes the login),
 * /Set?Func=HttpSvrIfFacAdj and /Set?Func=HttpServer (remote HTTP settings, calling in as above).
 * AXIS: param.cgi list of Properties.Firmware.Version and RemoteService.Enabled, pwdgrp.cgi
 * update (changes the password), operator param.cgi update; with remote service on, the camera
 * calls in on its dispatcher with its MAC.
 * Calls in go to 127.0.0.1 only, each bounded by a 5 s timeout.
 */
package standins;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class IpCameraStandIn extends NanoHTTPD {

	public enum Dialect { CLOUD, PANASONIC, AXIS }

	public final Dialect dialect;
	public final String model, mac;
	public volatile String user, password;
	public volatile String firmware = "5.50.4";
	/** Axis remote service; the dispatcher is the URL the camera calls in on while it is on. */
	public volatile boolean remoteService;
	private volatile String dispatcher;
	/** Every setting written to the camera, by parameter name. */
	public final Map<String, String> settings = new ConcurrentHashMap<>();

	public IpCameraStandIn(Dialect dialect, String model, String mac, String user, String password) throws IOException {
		super("127.0.0.1", 0);
		this.dialect = dialect;
		this.model = model;
		this.mac = mac;
		this.user = user;
		this.password = password;
		start(SOCKET_READ_TIMEOUT, true);
	}

	public String port() {
		return String.valueOf(getListeningPort());
	}

	/** A small JPEG, drawn fresh for each snapshot. */
	public static byte[] jpeg() throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	@Override
	@SuppressWarnings("deprecation")
	public Response serve(IHTTPSession session) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(session.getHeaders().get("authorization"))) {
			Response denied = newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unauthorized");
			denied.addHeader("WWW-Authenticate", "Basic realm=\"camera\"");
			return denied;
		}
		try {
			return answer(session.getUri(), session.getParms());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	private Response answer(String path, Map<String, String> p) throws IOException {
		String action = p.get("action"), func = p.get("Func");
		if (dialect == Dialect.CLOUD && path.equals("/cgi-bin/magicBox.cgi") && "getDeviceType".equals(action)) {
			return text("type=" + model);
		}
		if (dialect == Dialect.CLOUD && path.equals("/cgi-bin/userManager.cgi") && "modifyPassword".equals(action)) {
			if (!user.equals(p.get("name")) || !password.equals(p.get("pwdOld")) || p.get("pwd") == null) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Error");
			}
			password = p.get("pwd");
			return text("OK");
		}
		if (dialect == Dialect.CLOUD && path.equals("/cgi-bin/configManager.cgi") && "setConfig".equals(action)) {
			p.remove("action");
			settings.putAll(p);
			if ("1".equals(p.get("panasonic.Kind1.RHttpEnable"))) {
				callIn(p.get("panasonic.Kind1.RHttpHost"), p.get("panasonic.Kind1.RHttpPort"),
						p.get("panasonic.Kind1.RFileName"), "id=" + p.get("panasonic.Kind1.RID") + "&key="
								+ p.get("panasonic.Kind1.RPassword"));
			}
			return text("OK");
		}
		if (dialect == Dialect.CLOUD && path.equals("/cgi-bin/snapshot.cgi")) {
			byte[] jpeg = jpeg();
			return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(jpeg), jpeg.length);
		}
		if (dialect == Dialect.PANASONIC && path.equals("/live/index.html")) {
			return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body>" + model + " live</body></html>");
		}
		if (dialect == Dialect.PANASONIC && path.equals("/Get") && "CameraName".equals(func)) {
			return text("CameraName=" + settings.getOrDefault("CameraName", model));
		}
		if (dialect == Dialect.PANASONIC && path.equals("/Set") && "Admin".equals(func)) {
			if (p.get("ID") == null || p.get("Pass") == null) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Error");
			}
			user = p.get("ID");
			password = p.get("Pass");
			return text("OK");
		}
		if (dialect == Dialect.PANASONIC && path.equals("/Set") && ("HttpSvrIfFacAdj".equals(func) || "HttpServer".equals(func))) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				settings.put(func + "." + e.getKey(), e.getValue());
			}
			if ("1".equals(p.get("RHttpEnable"))) {
				callIn(p.get("RHttpHost"), p.get("RHttpPort"), p.get("RFileName"), "id=" + p.get("RID") + "&key=" + p.get("RPassword"));
			}
			return text("OK");
		}
		if (dialect == Dialect.AXIS && path.equals("/axis-cgi/admin/param.cgi") && "list".equals(action)) {
			String group = String.valueOf(p.get("group"));
			String value = group.equals("Properties.Firmware.Version") ? firmware
					: group.equals("RemoteService.Enabled") ? (remoteService ? "yes" : "no") : null;
			return text(value == null ? "# Error: Error -1 getting param in group '" + group + "'" : group + "=" + value);
		}
		if (dialect == Dialect.AXIS && path.equals("/axis-cgi/admin/pwdgrp.cgi") && "update".equals(action)) {
			if (!user.equals(p.get("user")) || p.get("pwd") == null) {
				return text("# Error: user " + p.get("user") + " not found");
			}
			password = p.get("pwd");
			return text("OK");
		}
		if (dialect == Dialect.AXIS && path.equals("/axis-cgi/operator/param.cgi") && "update".equals(action)) {
			if (!p.containsKey("RemoteService.Enabled")) {
				return text("# Error: nothing to update");
			}
			remoteService("yes".equals(p.get("RemoteService.Enabled")), dispatcher);
			return text("OK");
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
	}

	/** Sets the Axis remote service; when on, the camera tells its dispatcher its MAC. */
	public void remoteService(boolean on, String dispatcherUrl) throws IOException {
		remoteService = on;
		dispatcher = dispatcherUrl;
		if (on && dispatcherUrl != null) {
			URL url = new URL(dispatcherUrl);
			callIn(url.getHost(), String.valueOf(url.getPort()), url.getPath(), "mac=" + URLEncoder.encode(mac, "UTF-8"));
		}
	}

	private void callIn(String host, String port, String file, String query) {
		if (!"127.0.0.1".equals(host)) {
			return;
		}
		Thread thread = new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + file + "?" + query).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.getResponseCode();
				connection.disconnect();
			} catch (IOException e) {
				// The camera tries again only when its settings are written again.
			}
		}, "camera call in");
		thread.setDaemon(true);
		thread.start();
	}

	private static Response text(String body) {
		return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, body + "\r\n");
	}
}
