package standins;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the camera cloud server's video side, over plain HTTP on 127.0.0.1: the MJPEG
 * streams /stream/jpeg/live/, /stream/jpegaudio/live/, /stream/jpeg/recording/ and
 * /stream/jpegaudio/recording/ (multipart/x-mixed-replace; boundary=myboundary, each part with
 * Content-Type, Content-Length and Timestamp; an audio/alaw part between frames on the audio paths)
 * and /api/snapshots/getSnapshot. It serves the JPEG frames it is given, in order, to the one
 * session it is given; any other session is refused with 403. A stream then stays open, as a
 * camera's does, until the client leaves (at most 10 s).
 */
public class CameraStreamServer implements Closeable {

	/** Payload of each audio part: 20 ms of A-law silence at 8000 Hz. */
	public static final byte[] AUDIO = new byte[160];

	static {
		Arrays.fill(AUDIO, (byte) 0xD5);
	}

	private final ServerSocket server;
	private final String session;
	private final List<byte[]> frames;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** The Timestamp header of each frame sent, in order. */
	public final List<Long> timestamps = new CopyOnWriteArrayList<>();
	/** When set, a stream's last frame is cut short and the connection dropped. */
	public volatile boolean breakLastFrame;

	public CameraStreamServer(String session, List<byte[]> frames) throws IOException {
		this.session = session;
		this.frames = frames;
		server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		Thread accepter = new Thread(this::accept, "camera-stream-server");
		accepter.setDaemon(true);
		accepter.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				Thread answer = new Thread(() -> answer(client), "camera-stream-client");
				answer.setDaemon(true);
				answer.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket client) {
		try (Socket s = client) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			URI uri = URI.create(readLine(in).split(" ")[1]);
			while (!readLine(in).isEmpty()) {
				// request headers are not needed
			}
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String path = uri.getPath();
			if (!session.equals(query.get("session_id")) || query.get("user_id") == null
					|| query.get("camera_id") == null) {
				respond(out, "403 Forbidden", "text/plain", "wrong session\n".getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/api/snapshots/getSnapshot")) {
				respond(out, "200 OK", "image/jpeg", frames.get(frames.size() - 1));
			} else if (!path.matches("/stream/jpeg(audio)?/(live|recording)/")
					|| path.endsWith("/recording/") && query.get("date") == null) {
				respond(out, "404 Not Found", "text/plain", "no such stream\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				stream(out, path.startsWith("/stream/jpegaudio/"));
				while (!breakLastFrame && in.read() != -1) {
					// a live stream stays open until the client leaves
				}
			}
		} catch (IOException e) {
			// the client left, or the wait ran out
		}
	}

	private void stream(OutputStream out, boolean audio) throws IOException {
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=myboundary\r\n"
				+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		long start = System.currentTimeMillis();
		for (int i = 0; i < frames.size(); i++) {
			if (audio && i > 0) {
				part(out, "audio/alaw", AUDIO, start + 40L * i - 20, AUDIO.length);
			}
			byte[] frame = frames.get(i);
			boolean last = i == frames.size() - 1;
			timestamps.add(start + 40L * i);
			part(out, "image/jpeg", frame, start + 40L * i, breakLastFrame && last ? frame.length / 2 : frame.length);
		}
		out.flush();
	}

	private static void part(OutputStream out, String type, byte[] body, long timestamp, int sent) throws IOException {
		out.write(("--myboundary\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nTimestamp: " + timestamp + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body, 0, sent);
		if (sent == body.length) {
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
	}

	private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("request ended");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.US_ASCII);
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}
}
