// Stand-in for a UPnP IP camera, written for the tests: on 127.0.0.1 it answers SSDP M-SEARCH
// requests with a LOCATION and serves its UPnP device description there over HTTP.
package standins;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

/** Answers at most 20 searches, for at most 30 s; stop() ends both the HTTP and the UDP side. */
public class UpnpCamera extends NanoHTTPD {

	private final String udn;
	private final String description;
	private final DatagramSocket ssdp;
	private final AtomicInteger searches = new AtomicInteger();

	public UpnpCamera(String udn, String manufacturer, String modelName, String modelNumber, String serial,
			String presentationUrl) throws IOException {
		super("127.0.0.1", 0);
		this.udn = udn;
		description = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
				+ "<friendlyName>" + modelName + "</friendlyName><manufacturer>" + manufacturer + "</manufacturer>"
				+ "<modelName>" + modelName + "</modelName><modelNumber>" + modelNumber + "</modelNumber>"
				+ "<serialNumber>" + serial + "</serialNumber><UDN>" + udn + "</UDN>"
				+ "<presentationURL>" + presentationUrl + "</presentationURL></device></root>";
		start(5000, true);
		ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread thread = new Thread(this::answerSearches, "upnp-camera");
		thread.setDaemon(true);
		thread.start();
	}

	/** The UDP port M-SEARCH requests go to. */
	public int searchPort() {
		return ssdp.getLocalPort();
	}

	/** How many M-SEARCH requests arrived. */
	public int searches() {
		return searches.get();
	}

	private void answerSearches() {
		long deadline = System.currentTimeMillis() + 30000;
		byte[] buffer = new byte[2048];
		try {
			long remaining;
			while (searches.get() < 20 && (remaining = deadline - System.currentTimeMillis()) > 0) {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				ssdp.setSoTimeout((int) remaining);
				ssdp.receive(request);
				if (!new String(buffer, 0, request.getLength(), StandardCharsets.ISO_8859_1).startsWith("M-SEARCH")) continue;
				searches.incrementAndGet();
				byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
						+ "LOCATION: http://127.0.0.1:" + getListeningPort() + "/description.xml\r\n"
						+ "ST: upnp:rootdevice\r\nUSN: " + udn + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
				ssdp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			}
		} catch (IOException e) {
			// closed or timed out: the camera stops answering
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		if ("/description.xml".equals(session.getUri())) {
			return newFixedLengthResponse(Response.Status.OK, "text/xml", description);
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
	}

	@Override
	public void stop() {
		super.stop();
		ssdp.close();
	}
}
