/*
 * Runs CameraStreamer and CameraStreamerView against a local CameraStreamServer that serves three
 * JPEG frames for session s1. The tests cover snapshots, the status codes MjpegStreamerThread
 * sends, stopping playback right after it starts, and drawing frames onto a view's surface. The
 * drawing test relies on the ShownSurfaceView shadow, registered for the whole class, to give the
 * view a real canvas to draw on and count. Listeners are called from streaming threads, so results
 * go into copy-on-write lists and the tests poll with await.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import static com.plugin.essence.cameramanager.videostreaming.CameraManagerVideoStreamingPluginTest.freePort;
import static com.plugin.essence.cameramanager.videostreaming.CameraManagerVideoStreamingPluginTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.oblatro.homesecurity.TestApp;
import com.zenvalin.camerastreamerlib.streaming.MjpegStreamerThread;
import com.zenvalin.camerastreamerlib.streaming.ServerRequestResult;
import com.zenvalin.camerastreamerlib.streaming.StreamingEvent;
import com.zenvalin.camerastreamerlib.util.StreamUrls;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.CameraStreamServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStreamerTest.ShownSurfaceView.class)
public class CameraStreamerTest {

	/**
	 * All three frames are 4:3 (8x6 and 12x9), which the letterbox check relies on; snapshots are
	 * expected at 12x9, the third frame's size.
	 */
	private final List<byte[]> frames = List.of(jpeg(Color.RED, 8, 6), jpeg(Color.GREEN, 8, 6), jpeg(Color.BLUE, 12, 9));
	private final Context context = RuntimeEnvironment.getApplication();
	private CameraStreamServer camera;

	@Before
	public void startCamera() throws IOException {
		// The server accepts session s1; the s2 request below is refused.
		camera = new CameraStreamServer("s1", frames);
	}

	@After
	public void stopCamera() throws IOException {
		camera.close();
	}

	@Test
	public void snapshotFromServerArrivesAsBitmapForStreamerAndView() throws Exception {
		List<Object[]> got = new CopyOnWriteArrayList<>();
		CameraSnapshotListener listener = (url, snapshot, outcome) -> got.add(new Object[] {url, snapshot, outcome});
		String port = String.valueOf(camera.port());
		// The values go, in order, to the request's camera id, resolution, user, session, host and port.
		new CameraStreamer("127.0.0.1", port, false, "u1", "s1", "cam1", true, null, false)
				.getSnapshotFromServer("cam1", 640, 480, "u1", "s1", "127.0.0.1", port, listener);
		new CameraStreamerView(context).getSnapshotFromServer("cam1", 640, 480, "u1", "s1", "127.0.0.1", port, listener);
		// Both snapshot requests answer on other threads, so the test waits for the two results
		// instead of checking right away.
		await(() -> got.size() == 2);
		for (Object[] result : got) {
			Bitmap snapshot = (Bitmap) result[1];
			assertEquals("cam1", result[0]);
			assertEquals(12, snapshot.getWidth());
			assertEquals(9, snapshot.getHeight());
			assertEquals(CameraStreamerActionCode.SUCCESSFUL_GET_SNAPSHOT_TASK, result[2]);
		}

		// freePort gives a port nothing listens on, so this request fails and reports a null
		// bitmap.
		new CameraStreamer("127.0.0.1", port, false, "u1", "s1", "cam1", true, null, false)
				.getSnapshotFromServer("cam1", 640, 480, "u1", "s1", "127.0.0.1", String.valueOf(freePort()), listener);
		await(() -> got.size() == 3);
		assertNull(got.get(2)[1]);
		assertEquals(CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK, got.get(2)[2]);

		// A refused request fails too, and so does a result that finds no task or no listener.
		new CameraStreamerView(context).getSnapshotFromServer("cam1", 640, 480, "u1", "s2", "127.0.0.1", port, listener);
		// The refused s2 request adds the fourth result.
		await(() -> got.size() == 4);
		// An OK server result on a streamer that has no task still reports failure with a null
		// bitmap, as the fifth result.
		new SnapshotRequestCallback(new CameraStreamer("", null, false), listener, "cam1")
				.onRequestResult(ServerRequestResult.SERVER_REQUEST_OK);
		// With a null listener nothing can be reported, so this call must add nothing and must not
		// throw; the count stays at five.
		new ViewSnapshotRequestCallback(new CameraStreamerView(context), null, "cam1")
				.onRequestResult(ServerRequestResult.SERVER_REQUEST_NOT_OK);
		assertEquals(5, got.size());
		assertNull(got.get(4)[1]);
		assertEquals(CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK, got.get(3)[2]);
		assertEquals(CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK, got.get(4)[2]);
	}

	@Test
	public void streamerThreadSendsEachStatusUnderItsKey() {
		List<StreamingEvent> got = new ArrayList<>();
		// The server breaks the third frame, so the stream ends with an EOF status after two good
		// frames.
		camera.breakLastFrame = true;
		// Every message's status goes into got; a message without the status key gives -1.
		new MjpegStreamerThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				got.add(StreamingEvent.fromCode(msg.getData().getInt(MjpegStreamerThread.statusKey, -1)));
			}
		}, StreamUrls.buildLiveUrl("127.0.0.1", String.valueOf(camera.port()), false, "u1", "s1", "cam1", true)).run();
		assertEquals(List.of(StreamingEvent.START_STREAMING, StreamingEvent.STREAMING_VIDEO,
				StreamingEvent.STREAMING_VIDEO, StreamingEvent.EOF_EXCEPTION), got);
	}

	@Test
	public void stopWhileConnectingStopsTheStreamAndAudioIsReleased() throws Exception {
		Recorder listener = new Recorder();
		String port = String.valueOf(camera.port());
		CameraStreamerView view = new CameraStreamerView(context);
		view.createLiveStreamingPlayer(context, "127.0.0.1", port, false, "u1", "s1", "cam1", true, listener, true, Color.BLACK);
		// Kept so the test can check that creating the player a second time released this first
		// track.
		AudioTrack first = view._audioTrack;
		view.createLiveStreamingPlayer(context, "127.0.0.1", port, false, "u1", "s1", "cam1", true, listener, true, Color.BLACK);
		CameraStreamer streamer = new CameraStreamer("127.0.0.1", port, false, "u1", "s1", "cam1", true, listener, true);
		view.startPlayback();
		streamer.startPlayback();
		// Stopping right after starting must end both streams before any frame's timestamp reaches
		// the listener.
		view.stopPlayback();
		streamer.stopPlayback();
		// Waits up to 10 s for each worker thread to end, so the empty timestamp list is checked
		// only after the threads are done.
		view._mjpegStreamerThread.join(10000);
		streamer._mjpegStreamerThread.join(10000);
		assertEquals(List.of(), listener.timestamps);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, view._audioTrack.getState());
	}

	@Test
	public void viewDrawsEachFrameOnItsSurfaceAndStopsWithIt() throws Exception {
		Recorder listener = new Recorder();
		CameraStreamerView view = new CameraStreamerView(context);
		// The 40x20 layout matches the shadow's canvas bitmap, so the drawn coordinates below are
		// in view pixels.
		view.layout(0, 0, 40, 20);
		view.createLiveStreamingPlayer(context, "127.0.0.1", String.valueOf(camera.port()), false, "u1", "s1", "cam1",
				true, listener, true, Color.BLACK);
		view.startPlayback();
		// Waits until one timestamp has arrived for each frame; they must match the server's
		// timestamps in the same order.
		await(() -> listener.timestamps.size() == frames.size());
		assertEquals(camera.timestamps, listener.timestamps);
		// Only STREAMING_STARTED so far; the stop status comes when the surface is destroyed
		// below.
		assertEquals(List.of(CameraStreamerActionCode.STREAMING_STARTED), listener.statuses);
		ShownSurfaceView surface = Shadow.extract(view);
		assertEquals(frames.size(), surface.posted);
		// Each 4:3 frame is letterboxed into the 40x20 view (widened 5 px a side) over the background.
		String drawn = shadowOf(surface.canvas).getDescription();
		// Each frame first clears the canvas to the background colour (Color.BLACK as an int) and
		// then draws its bitmap. With limit -1, split keeps the trailing piece, so the number of
		// pieces minus one equals the number of matches; for example, three matches give four
		// pieces.
		assertEquals(frames.size(), drawn.split("draw color -16777216\nBitmap at \\(2,0\\) with height=20 and width=36", -1).length - 1);

		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : surface.holder.getCallbacks()) {
			// Calls surfaceDestroyed on every registered callback, as the system does when the
			// surface goes away, which must stop the stream and report STREAMING_STOPPED.
			callback.surfaceDestroyed(holder);
		}
		assertEquals(List.of(CameraStreamerActionCode.STREAMING_STARTED, CameraStreamerActionCode.STREAMING_STOPPED),
				listener.statuses);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Waits up to 10 s for done to become true.
		TestApp.await(10000, done);
	}

	/**
	 * Records only timestamps and statuses; the lists are copy-on-write because streaming threads
	 * add to them while the test thread reads them.
	 */
	static final class Recorder implements CameraStreamerListener {
		final List<Long> timestamps = new CopyOnWriteArrayList<>();
		final List<CameraStreamerActionCode> statuses = new CopyOnWriteArrayList<>();

		@Override
		public void getStreamingTimestamps(Long timestamp) {
			timestamps.add(timestamp);
		}

		@Override
		public void getStreamingStatus(CameraStreamerActionCode status) {
			statuses.add(status);
		}

		@Override
		public void getStreamingBitmap(Bitmap bitmap) {
		}

		@Override
		public void getStreamingAudioFragment(byte[] audioFragment) {
		}

		@Override
		public void getStreamingByteFrame(byte[] singleFrame) {
		}
	}

	/**
	 * A shown SurfaceView: Robolectric's holder hands out no canvas, so this one lends a canvas over
	 * a bitmap the size of the view and counts the frames posted.
	 */
	@Implements(SurfaceView.class)
	public static class ShownSurfaceView extends ShadowSurfaceView {
		/**
		 * The same canvas is returned for every frame, so its description builds up the draw calls
		 * of all frames.
		 */
		final Canvas canvas = new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		/**
		 * Written by the drawing thread and read by the test thread; volatile makes each new count
		 * visible to the test thread.
		 */
		volatile int posted;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas posting) {
				// Counts posts only; the drawing has already been recorded on the shared canvas.
				posted++;
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// Every SurfaceView in these tests returns this one holder, so the callbacks the view
			// registers on it are the ones the drawing test calls.
			return holder;
		}
	}
}
