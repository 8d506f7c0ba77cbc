// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.controlpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.registry.Registry;

/**
 * Finds devices with SSDP: sends an M-SEARCH for ssdp:all to the configuration's search address
 * only, reads unicast replies during the configuration's search window, fetches each new http
 * LOCATION and adds the described device to the registry.
 */
public class ControlPoint {

	/** Limits of one description fetch: connect timeout, read timeout, body time; and body size. */
	public static final int FETCH_TIMEOUT_MILLIS = 2000;
	public static final int MAX_DESCRIPTION_BYTES = 64 * 1024;

	private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

	private final AndroidUpnpServiceConfiguration configuration;
	private final Registry registry;
	private final Set<DatagramSocket> sockets = ConcurrentHashMap.newKeySet();
	private volatile boolean shutdown;

	public ControlPoint(AndroidUpnpServiceConfiguration configuration, Registry registry) {
		this.configuration = configuration;
		this.registry = registry;
	}

	/** Runs {@link #searchAndWait()} on a new daemon thread and returns at once. */
	public void search() {
		if (shutdown) return;
		Thread thread = new Thread(this::searchAndWait, "upnp-search");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Searches on the calling thread. Replies are read until the search window has passed; a fetch
	 * under way then is finished first, so this returns at most one fetch (a few seconds) late.
	 *
	 * @return how many devices were added to the registry
	 */
	public int searchAndWait() {
		int added = 0;
		InetSocketAddress target = configuration.getSearchAddress();
		long deadline = System.currentTimeMillis() + configuration.getSearchWindowMillis();
		try (DatagramSocket socket = new DatagramSocket()) {
			sockets.add(socket);
			byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + target.getHostString() + ":" + target.getPort()
					+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
			// Sent twice, as UDP may drop one; duplicate replies are skipped.
			for (int i = 0; i < 2 && !shutdown; i++) {
				socket.send(new DatagramPacket(request, request.length, target));
			}
			Set<String> seen = new HashSet<>();
			byte[] buffer = new byte[8192];
			long remaining;
			while (!shutdown && (remaining = deadline - System.currentTimeMillis()) > 0) {
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				socket.setSoTimeout((int) remaining);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					break;
				}
				String location = locationOf(new String(buffer, 0, reply.getLength(), StandardCharsets.ISO_8859_1));
				if (location != null && seen.add(location) && addDevice(location)) added++;
			}
		} catch (IOException | RuntimeException e) {
			if (!shutdown) log.warning("UPnP search to " + target + " failed: " + e);
		} finally {
			sockets.removeIf(DatagramSocket::isClosed);
		}
		return added;
	}

	/** Stops running searches (closing their sockets) and ignores later search() calls. */
	public void shutdown() {
		shutdown = true;
		sockets.forEach(DatagramSocket::close);
	}

	/** The LOCATION header of an "HTTP/1.1 200" search reply, else null. */
	private static String locationOf(String reply) {
		String[] lines = reply.split("\r?\n");
		if (!lines[0].startsWith("HTTP/") || !lines[0].contains(" 200")) return null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
				String value = line.substring(colon + 1).trim();
				return value.isEmpty() ? null : value;
			}
		}
		return null;
	}

	private boolean addDevice(String location) {
		try {
			URL url = new URL(location);
			return url.getProtocol().equals("http") && registry.addDevice(configuration
					.getDeviceDescriptorBinderUDA10().describe(url, new ByteArrayInputStream(fetch(url))));
		} catch (IOException | RuntimeException e) {
			log.info("Could not describe device at " + location + ": " + e);
			return false;
		}
	}

	private static byte[] fetch(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		connection.setConnectTimeout(FETCH_TIMEOUT_MILLIS);
		connection.setReadTimeout(FETCH_TIMEOUT_MILLIS);
		connection.setUseCaches(false);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
			long deadline = System.currentTimeMillis() + FETCH_TIMEOUT_MILLIS;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) != -1; ) {
					body.write(chunk, 0, n);
					if (body.size() > MAX_DESCRIPTION_BYTES || System.currentTimeMillis() > deadline) {
						throw new IOException("Description too large or too slow: " + url);
					}
				}
			}
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
