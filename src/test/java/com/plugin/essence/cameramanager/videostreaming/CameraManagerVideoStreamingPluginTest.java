/*
 * Exercises CameraManagerVideoStreamingPlugin end to end against a local CameraStreamServer that
 * serves three JPEG frames. initWithVideoServerIp creates a streamer whose callback id becomes its
 * streamerId, and startStreamer, stopStreamer, stopAndDeleteStreamer, shouldMuteAudio and
 * fetchSnapshotFromStream then take that id. Events come back on the init call's Calls object as
 * JSON with a type field; Calls.of filters them and Calls.await polls for them while pumping the
 * main looper. Live streams are read back over HTTP on a per-streamer images port from freePort,
 * while recordings report frame timestamps. One test drives MyServer directly to check that
 * stopping it answers blocked requests.
 */
package com.plugin.essence.cameramanager.videostreaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.oblatro.homesecurity.TestApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import standins.CameraStreamServer;
import standins.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerVideoStreamingPluginTest {

	/**
	 * Bound in milliseconds for every event wait and every HTTP timeout.
	 */
	static final long WAIT_MS = 10000;

	/**
	 * Three frames with the last one a different size, so each GET can be matched to one frame by
	 * its bytes.
	 */
	private final List<byte[]> frames = List.of(jpeg(Color.RED, 8, 6), jpeg(Color.GREEN, 8, 6), jpeg(Color.BLUE, 12, 9));
	private CameraStreamServer camera;
	private CordovaPlugin plugin;

	@Before
	public void startAppAndCamera() throws IOException {
		// The server is given session s1 and the frames; init calls pass s1 unless a test wants a
		// refused stream.
		camera = new CameraStreamServer("s1", frames);
		plugin = TestApp.pluginManager(TestApp.start()).getPlugin("CameraManagerVideoStreamingPlugin");
	}

	@After
	public void stopCamera() throws IOException {
		camera.close();
	}

	@Test
	public void liveStreamServesItsFramesOnTheImagesPortUntilStopped() throws Exception {
		// Port of this streamer's local images server, where each GET returns the next frame.
		int imagesPort = freePort();
		// Null date and time make a live stream; the second init, with a date and time, is a
		// recording on its own port and must not disturb the first.
		Calls init = init("s1", false, "null", "null", imagesPort);
		init("s1", false, "\"2024-05-01\"", "\"10:00:00\"", freePort());
		JSONObject answer = init.await("init", 1).get(0);
		// streamerId is the init callback's own id, which later actions pass as their first
		// argument.
		assertEquals(init.getCallbackId(), answer.getString("streamerId"));
		// The init callback is kept open so later events on it still reach the page.
		assertTrue(init.results.get(0).getKeepCallback());

		// The start call answers OK on its own callback; the stream's events go to the init
		// callback.
		assertEquals(PluginResult.Status.OK.ordinal(), call("startStreamer", "[\"" + init.getCallbackId() + "\"]").status());
		init.await("didStart", 1);
		for (byte[] frame : frames) {
			// One frame per GET, in order and byte for byte.
			assertArrayEquals(frame, get(imagesPort));
		}
		// A live stream serves frames over HTTP and sends no per-frame events.
		assertTrue(init.of("didReceiveMjpgFrame").isEmpty());

		call("stopStreamer", "[\"" + init.getCallbackId() + "\"]");
		init.await("didStop", 1);
		// Once stopped, the images port refuses connections; any answer fails the test.
		try {
			get(imagesPort);
			throw new AssertionError("images server still answers");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void recordingReportsEachFrameTimestampAndDeletingForgetsTheStreamer() throws Exception {
		// A date and time make a recording, which reports each frame's timestamp on the callback.
		Calls init = init("s1", false, "\"2024-05-01\"", "\"10:00:00\"", freePort());
		// A second, live streamer on the same camera that this test otherwise ignores.
		init("s1", false, "null", "null", freePort());
		String id = "[\"" + init.getCallbackId() + "\"]";
		call("startStreamer", id);
		List<Long> reported = new ArrayList<>();
		for (JSONObject frame : init.await("didReceiveMjpgFrame", frames.size())) {
			reported.add(frame.getLong("timestamp"));
		}
		// Reported timestamps equal the server's, in the same order.
		assertEquals(camera.timestamps, reported);

		call("stopAndDeleteStreamer", id);
		init.await("didStop", 1);
		PluginResult last = init.results.get(init.results.size() - 1);
		// Deleting sends a final result with keepCallback false, which closes the page callback.
		assertFalse(last.getKeepCallback());
		// The id is forgotten afterward, so starting it again gives ERROR.
		assertEquals(PluginResult.Status.ERROR.ordinal(), call("startStreamer", id).status());
	}

	@Test
	public void audioPartsArePlayedUnlessMuted() throws Exception {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		// Records every buffer written to any AudioTrack while registered; the finally block
		// removes it so later tests are not affected.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> played.add(audio);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			int imagesPort = freePort();
			Calls init = init("s1", true, "null", "null", imagesPort);
			call("startStreamer", "[\"" + init.getCallbackId() + "\"]");
			init.await("didStart", 1);
			for (byte[] frame : frames) {
				assertArrayEquals(frame, get(imagesPort));
			}
			// One audio part fewer than frames: 3 frames give 2 parts.
			assertEquals(frames.size() - 1, played.size());
			call("stopStreamer", "[\"" + init.getCallbackId() + "\"]");
			init.await("didStop", 1);
			// A stopped streamer can be started again; it is its second didStart, hence the count
			// of 2 below.
			assertEquals(PluginResult.Status.OK.ordinal(), call("startStreamer", "[\"" + init.getCallbackId() + "\"]").status());
			init.await("didStart", 2);
			for (byte[] frame : frames) {
				assertArrayEquals(frame, get(imagesPort));
			}
			// Two runs of 2 parts each give 4, all equal to CameraStreamServer.AUDIO.
			assertEquals(2 * (frames.size() - 1), played.size());
			for (byte[] audio : played) {
				assertArrayEquals(CameraStreamServer.AUDIO, audio);
			}
			call("stopAndDeleteStreamer", "[\"" + init.getCallbackId() + "\"]");

			imagesPort = freePort();
			Calls muted = init("s1", true, "null", "null", imagesPort);
			// The third argument, true, mutes this streamer before it starts; the second is passed
			// as null.
			call("shouldMuteAudio", "[\"" + muted.getCallbackId() + "\", null, true]");
			call("startStreamer", "[\"" + muted.getCallbackId() + "\"]");
			muted.await("didStart", 1);
			for (byte[] frame : frames) {
				assertArrayEquals(frame, get(imagesPort));
			}
			// Still 4: the muted streamer writes no audio.
			assertEquals(2 * (frames.size() - 1), played.size());
			call("stopAndDeleteStreamer", "[\"" + muted.getCallbackId() + "\"]");
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void snapshotFromStreamIsWrittenUnderExternalStorageAndScanned() throws Exception {
		// Registers MediaProvider under the media authority, so the scan request can be seen in
		// media.scanned.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		int imagesPort = freePort();
		Calls init = init("s1", false, "null", "null", imagesPort);
		String id = init.getCallbackId();
		call("startStreamer", "[\"" + id + "\"]");
		init.await("didStart", 1);
		// Pulls all three frames so the streamer has the last one to snapshot.
		for (byte[] frame : frames) {
			get(imagesPort);
		}

		// Arguments: streamer id, null, a folder under external storage and a file name.
		call("fetchSnapshotFromStream", "[\"" + id + "\", null, \"HomeSecurity/snapshots\", \"cam1.jpg\"]");
		init.await("didReceiveCameraSnapshotFromStream", 1);
		File file = new File(Environment.getExternalStorageDirectory(), "HomeSecurity/snapshots/cam1.jpg");
		// The snapshot is the last frame served, the blue 12x9 one.
		assertArrayEquals(frames.get(frames.size() - 1), Files.readAllBytes(file.toPath()));
		// The scan arrives later through the main looper, so this polls for up to WAIT_MS; the
		// assertion below reports a miss.
		long deadline = System.currentTimeMillis() + WAIT_MS;
		while (media.scanned.isEmpty() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(List.of(file.getCanonicalPath()), media.scanned);
		// With a null folder and name the snapshot event still comes, and no file named null
		// appears at the storage root.
		call("fetchSnapshotFromStream", "[\"" + id + "\", null, null, null]");
		init.await("didReceiveCameraSnapshotFromStream", 2);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "null").exists());

		// A folder that climbs out of external storage is refused with code 501 on this call's own
		// callback, and nothing is written beside the storage directory.
		Calls refused = call("fetchSnapshotFromStream", "[\"" + id + "\", null, \"../outside\", \"cam1.jpg\"]");
		JSONObject error = refused.await("didReceiveBadMjpgStream", 1).get(0);
		assertEquals(501, error.getInt("errorCode"));
		assertEquals(PluginResult.Status.ERROR.ordinal(), refused.status());
		assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "outside").exists());
		call("stopStreamer", "[\"" + id + "\"]");
	}

	@Test
	public void badStreamsAreReportedWithTheirCode() throws Exception {
		// A session the server does not accept ends with code 401 and no didStart.
		Calls refused = init("wrong", false, "null", "null", freePort());
		call("startStreamer", "[\"" + refused.getCallbackId() + "\"]");
		JSONObject error = refused.await("didReceiveBadMjpgStream", 1).get(0);
		assertEquals(401, error.getInt("errorCode"));
		assertEquals("An eof exception happened", error.getString("errorDescription"));
		assertTrue(refused.of("didStart").isEmpty());

		// breakLastFrame cuts the last frame: the stream starts once, then ends with the same 401
		// eof error.
		camera.breakLastFrame = true;
		Calls cut = init("s1", false, "null", "null", freePort());
		call("startStreamer", "[\"" + cut.getCallbackId() + "\"]");
		error = cut.await("didReceiveBadMjpgStream", 1).get(0);
		assertEquals(401, error.getInt("errorCode"));
		assertEquals("An eof exception happened", error.getString("errorDescription"));
		assertEquals(1, cut.of("didStart").size());
	}

	@Test
	public void stoppingTheImagesServerAnswersEveryWaitingRequest() throws Exception {
		// MyServer is driven directly, without the plugin.
		MyServer server = new MyServer(freePort());
		server.start();
		List<Object> answers = new CopyOnWriteArrayList<>();
		List<Thread> requests = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// Each serve call is made with a null session and blocks; the thread stores whatever
			// it returns.
			Thread request = new Thread(() -> answers.add(server.serve((NanoHTTPD.IHTTPSession) null)));
			request.setDaemon(true);
			// An exception also lands in answers and then fails the instanceof check below.
			request.setUncaughtExceptionHandler((thread, e) -> answers.add(e));
			request.start();
			requests.add(request);
		}
		// Both threads must be blocked in WAITING before stop, so stop is tested against requests
		// already waiting.
		TestApp.await(WAIT_MS, () -> requests.stream().allMatch(r -> r.getState() == Thread.State.WAITING));
		server.stop();
		for (Thread request : requests) {
			// Bounded join, so a request that never returns cannot hang the test.
			request.join(WAIT_MS);
		}
		// Each of the 2 blocked requests returned a Response once the server stopped.
		assertEquals(2, answers.size());
		assertTrue(answers.stream().allMatch(a -> a instanceof NanoHTTPD.Response));
	}

	private Calls init(String session, boolean audio, String date, String time, int imagesPort) throws Exception {
		// Builds the ten-element argument array: loopback host, the camera server's port, the
		// audio flag, "u1", the session, "cam1", true, date, time and images port. Date and time
		// are spliced in raw, so callers pass JSON-quoted strings or the text null.
		return call("initWithVideoServerIp", String.format("[\"127.0.0.1\", \"%d\", %b, \"u1\", \"%s\", \"cam1\", true, %s, %s, %d]",
				camera.port(), audio, session, date, time, imagesPort));
	}

	/** Calls the plugin as the page does, with a callback that records what comes back. */
	private Calls call(String action, String args) throws Exception {
		Calls calls = new Calls();
		// execute's return value is not checked; everything is read from the recorded results.
		plugin.execute(action, new JSONArray(args), calls);
		return calls;
	}

	public static byte[] jpeg(int color, int width, int height) {
		// A solid-colour bitmap compressed at quality 90; different colours and sizes give
		// distinct byte arrays.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static int freePort() throws IOException {
		// Port 0 on loopback lets the system choose a free port; the socket is closed again before
		// the port is handed out.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** One GET on the local images server: the next frame, as a JPEG. */
	static byte[] get(int port) throws IOException {
		// Each GET takes the next frame, so the order of calls matters.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		connection.setConnectTimeout((int) WAIT_MS);
		connection.setReadTimeout((int) WAIT_MS);
		try (InputStream in = connection.getInputStream()) {
			// The content type is checked before the body is read.
			assertEquals("image/jpeg", connection.getContentType());
			return in.readAllBytes();
		} finally {
			connection.disconnect();
		}
	}

	/** A callback that records what the plugin sends, as the page's callback would receive it. */
	static final class Calls extends TestApp.Page {
		int status() {
			// Status of the latest result; it throws if nothing has arrived yet.
			return results.get(results.size() - 1).getStatus();
		}

		/** The JSON of each result of this type so far (a multipart result's first part). */
		List<JSONObject> of(String type) throws Exception {
			List<JSONObject> found = new ArrayList<>();
			for (PluginResult result : results) {
				// Events carrying binary data arrive as multipart, and their first part holds the
				// JSON with the type.
				if (result.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART) {
					result = result.getMultipartMessage(0);
				}
				// Non-JSON results and JSON of another type are skipped.
				if (result.getMessageType() == PluginResult.MESSAGE_TYPE_JSON
						&& type.equals(new JSONObject(result.getMessage()).optString("type"))) {
					found.add(new JSONObject(result.getMessage()));
				}
			}
			return found;
		}

		/** Waits, at most WAIT_MS, until count results of this type have come. */
		List<JSONObject> await(String type, int count) throws Exception {
			// All results are rescanned on each pass, so count is a total since the call began,
			// not new arrivals.
			long deadline = System.currentTimeMillis() + WAIT_MS;
			while (of(type).size() < count) {
				// Fails with the awaited type named once WAIT_MS has passed.
				assertTrue("waiting for " + type, System.currentTimeMillis() < deadline);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			return of(type);
		}
	}
}
