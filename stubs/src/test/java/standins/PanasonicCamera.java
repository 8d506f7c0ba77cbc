// Stand-in for a Panasonic IP camera's UDP discovery, written for the tests: sends "inform"
// datagrams (header 00 01, type 14, MAC, identifier, then address, port, camera name and model
// name records, termination and checksum) to a port on 127.0.0.1, the phone's 10669 by default.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class PanasonicCamera implements Closeable {

	public static final int PHONE_PORT = 10669;
	private static final byte[] IDENTIFIER = { 0x20, 0x11, 0x1E, 0x11, 0x23, 0x1F, 0x1E, 0x19, 0x13, 0x00 };

	private final byte[] inform;
	private final DatagramSocket socket;
	private final AtomicInteger sent = new AtomicInteger();

	/** A camera at 127.0.0.1 with the given MAC (six bytes), HTTP port and names. */
	public PanasonicCamera(byte[] mac, int port, String cameraName, String modelName) throws IOException {
		inform = inform(mac, port, cameraName, modelName);
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	/** The inform datagram: records from 0x30, each a two-byte code, a two-byte length and the value. */
	public static byte[] inform(byte[] mac, int port, String cameraName, String modelName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = new byte[0x30];
		head[1] = 0x01;
		head[5] = 14;
		System.arraycopy(mac, 0, head, 0x06, 6);
		System.arraycopy(IDENTIFIER, 0, head, 0x18, IDENTIFIER.length);
		out.writeBytes(head);
		record(out, 32, InetAddress.getLoopbackAddress().getAddress());
		record(out, 37, new byte[] { (byte) (port >> 8), (byte) port });
		record(out, 167, cameraName.getBytes(StandardCharsets.UTF_8));
		record(out, 168, modelName.getBytes(StandardCharsets.UTF_8));
		out.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xFF });
		int sum = 1;
		for (byte b : out.toByteArray()) sum += b & 0xFF;
		out.writeBytes(new byte[] { (byte) (sum >> 8), (byte) sum });
		return out.toByteArray();
	}

	private static void record(ByteArrayOutputStream out, int code, byte[] value) {
		out.writeBytes(new byte[] { (byte) (code >> 8), (byte) code, (byte) (value.length >> 8), (byte) value.length });
		out.writeBytes(value);
	}

	/** Sends the inform to 127.0.0.1:phonePort times times (at most 100), 50 ms apart, on a background thread. */
	public PanasonicCamera start(int phonePort, int times) {
		Thread thread = new Thread(() -> {
			try {
				for (int i = 0; i < Math.min(times, 100) && !socket.isClosed(); i++) {
					socket.send(new DatagramPacket(inform, inform.length, InetAddress.getLoopbackAddress(), phonePort));
					sent.incrementAndGet();
					Thread.sleep(50);
				}
			} catch (IOException | InterruptedException e) {
				// closed: the camera stops announcing
			}
		}, "panasonic-camera");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** How many informs went out. */
	public int sent() {
		return sent.get();
	}

	@Override
	public void close() {
		socket.close();
	}
}
