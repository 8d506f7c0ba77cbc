/*
 * Exposes camera streaming to a Cordova page. execute looks up the action name in the funcs table
 * that initialize fills, then runs its handler. The init action builds a CameraStreamer with a
 * listener and stores it, with its callback, under the callback id. The page passes that id back
 * as the first argument to the start, stop, delete, mute and snapshot actions. The listener turns
 * status codes into keep-alive callback results, plays audio fragments through an AudioTrack and
 * queues frame bytes on a local HTTP server. Snapshots are written under external storage and
 * handed to the media scanner, and the single myServer field is shared by every streamer.
 */
package com.plugin.essence.cameramanager.videostreaming;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.zenvalin.camerastreamerlib.camera_streamer.CameraStreamer;
import com.zenvalin.camerastreamerlib.camera_streamer.CameraStreamerActionCode;
import com.zenvalin.camerastreamerlib.camera_streamer.CameraStreamerListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraManagerVideoStreamingPlugin extends CordovaPlugin
        implements MediaScannerConnection.MediaScannerConnectionClient {

    public static final String TAG = "CameraManagerPlugin";
    /**
     * Last file written by a snapshot; read again in onMediaScannerConnected when the scan has to
     * wait for the connection.
     */
    private File snapshotFile;
    /**
     * Created on the first snapshot request and reused afterwards; it disconnects after each
     * completed scan.
     */
    private MediaScannerConnection mediaScannerConnection;
    private MyServer myServer;

    /**
     * Action name to handler, filled once in initialize; execute only dispatches names put here.
     */
    Map<String, CordovaCallback> funcs = new HashMap<String, CameraManagerVideoStreamingPlugin.CordovaCallback>();
    /**
     * Keyed by the init call's callback id, each entry holds the open callback that receives every
     * event for that streamer, plus the streamer itself. Entries leave only through
     * stopAndDeleteStreamer.
     */
    Map<String, Pair<CallbackContext, CameraStreamer>> streamers =
            new HashMap<String, Pair<CallbackContext, CameraStreamer>>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        funcs.put("initWithVideoServerIp", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext callbackContext)
                    throws JSONException {
                // Arguments by index: 0 ip, 1 port, 2 audio flag, 3 user, 4 session, 5 camera, 6
                // bandwidth flag, 7 and 8 recording date and time, 9 images port.
                String serverIp = data.getString(0);
                String serverPort = data.getString(1);
                // A port passed as the text "null" falls back to 80.
                if (serverPort.equals("null")) {
                    serverPort = "80";
                }
                boolean streamAudio = data.getBoolean(2);
                String userId = data.getString(3);
                String sessionId = data.getString(4);
                String cameraId = data.getString(5);
                boolean highBandwidth = data.getBoolean(6);
                String recordedDate = null;
                String recordedTime = null;
                // A failed read of the date or time only prints the exception and leaves that
                // value null, which marks the stream as live.
                try {
                    recordedDate = data.getString(7);
                    recordedTime = data.getString(8);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each streamer keeps its own images port and recording flag
                final int imagesServerPort = data.getInt(9);
                // Recorded only when both parts are non-empty and not "null" in any letter case;
                // for example, a time of "NULL" gives a live stream.
                final boolean isRecordedVideo = recordedDate != null && !recordedDate.isEmpty()
                        && !recordedDate.toLowerCase().equals("null") && recordedTime != null
                        && !recordedTime.isEmpty() && !recordedTime.toLowerCase().equals("null");
                boolean shouldReturnBitmap = false;
                // The callback id doubles as the streamerId in every result and as the key into
                // streamers.
                final String callbackId = callbackContext.getCallbackId();
                CameraStreamerListener cameraStreamerListener = new CameraStreamerListener() {
                    // Set by getStreamingTimestamps and attached to each frame message; it stays 0
                    // until the first timestamp arrives.
                    Long lastTimeStamp = 0L;
                    AudioTrack track = null;

                    {
                        // Runs when the listener is built, so the track is already playing when
                        // the first fragment arrives: 8000 Hz mono 16-bit PCM, with a buffer four
                        // times the platform minimum.
                        int minSize =
                                AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT);
                        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                minSize * 4, AudioTrack.MODE_STREAM);
                        track.play();
                    }


                    @Override
                    public void getStreamingStatus(CameraStreamerActionCode cameraStreamerActionCode) {
                        String statusName = "";
                        // Start and stop fall through to the shared OK result below. Every other
                        // code is sent as an error and returns early, so no OK result follows it.
                        switch (cameraStreamerActionCode) {
                            case STREAMING_STARTED:
                                statusName = "didStart";
                                // The track is released on each stop, so a later start needs a new one
                                if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                            AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                                                    AudioFormat.ENCODING_PCM_16BIT) * 4, AudioTrack.MODE_STREAM);
                                    track.play();
                                }
                                // Replaces any running image server with one on this streamer's
                                // port.
                                startHttpServerThread(imagesServerPort);
                                break;
                            case STREAMING_STOPPED:
                                statusName = "didStop";
                                // Because myServer is shared, this also stops the image server
                                // even if another streamer started it.
                                if (track != null) track.release();
                                stopHttpServerThread();
                                break;
                            default:
                                statusName = "didReceiveBadMjpgStream";
                                try {
                                    PluginResult result =
                                            new PluginResult(
                                                    PluginResult.Status.ERROR,
                                                    new JSONObject()
                                                            .put("type", statusName)
                                                            .put("streamerId", callbackId)
                                                            .put("errorCode",
                                                                    cameraStreamerActionCode.getCode())
                                                            .put("errorDescription",
                                                                    cameraStreamerActionCode
                                                                            .getDescription()));
                                    // Keeping the callback lets the same init callback receive
                                    // later events.
                                    result.setKeepCallback(true);
                                    callbackContext.sendPluginResult(result);
                                } catch (JSONException e) {
                                    Log.e(TAG, "", e);
                                }
                                return;
                        }
                        try {
                            PluginResult result =
                                    new PluginResult(
                                            PluginResult.Status.OK,
                                            new JSONObject()
                                                    .put("type", statusName)
                                                    .put("streamerId", callbackId));
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                        } catch (JSONException e) {
                            Log.e(TAG, "", e);
                        }

                    }

                    @Override
                    public void getStreamingTimestamps(Long time) {
                        lastTimeStamp = time;
                    }

                    @Override
                    public void getStreamingBitmap(final Bitmap bmp) {
                        // Compression runs on the Cordova pool, so the listener's calling thread
                        // is not held by JPEG encoding.
                        cordova.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sent as a multipart result: a JSON header with the
                                    // timestamp, then the JPEG bytes at quality 100.
                                    List<PluginResult> multipart = new ArrayList<PluginResult>();
                                    multipart.add(new PluginResult(
                                            PluginResult.Status.OK,
                                            new JSONObject()
                                                    .put("type", "didReceiveMjpgFrame")
                                                    .put("streamerId", callbackId)
                                                    .put("timestamp", lastTimeStamp)));
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    // The bitmap is recycled right after compression, so it can't
                                    // be used once this runnable has run.
                                    bmp.recycle();
                                    final byte[] bmpBytes = stream.toByteArray();
                                    multipart.add(new PluginResult(PluginResult.Status.OK, bmpBytes));
                                    PluginResult result = new PluginResult(PluginResult.Status.OK, multipart);
                                    result.setKeepCallback(true);
                                    callbackContext.sendPluginResult(result);
                                } catch (JSONException e) {
                                    Log.e(TAG, "", e);
                                }
                            }
                        });
                    }

                    @Override
                    public void getStreamingByteFrame(final byte[] bytes) {
                        try {
                            // Recorded playback also gets a header-only frame message carrying the
                            // timestamp. The frame bytes themselves go only to the HTTP server
                            // queue and are dropped when no server is running.
                            if (isRecordedVideo) {
                                List<PluginResult> multipart = new ArrayList<PluginResult>();
                                multipart.add(new PluginResult(PluginResult.Status.OK,
                                        new JSONObject().put("type", "didReceiveMjpgFrame")
                                                .put("streamerId", callbackId)
                                                .put("timestamp", lastTimeStamp)));
                                PluginResult result = new PluginResult(PluginResult.Status.OK, multipart);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            }
                            if (myServer != null)
                                myServer.addSendData(bytes);

                        } catch (Exception e) {
                            // A failure on one frame is logged, and later frames are still
                            // handled.
                            Log.e(TAG, "", e);
                        }
                    }

                    @Override
                    public void getStreamingAudioFragment(byte[] bts) {
                        try {
                            // In streaming mode this write blocks until the bytes are queued; any
                            // exception is logged, so audio trouble never ends the stream.
                            track.write(bts, 0, bts.length);
                        } catch (Exception e) {
                            Log.e(TAG, "onAudio() " + e.getMessage());
                        }
                    }

                };
                CameraStreamer streamer;
                // The recorded constructor adds the date and time. Both constructors receive the
                // same listener and a false return-bitmap flag.
                if (isRecordedVideo) {
                    streamer =
                            new CameraStreamer(serverIp, serverPort, streamAudio, userId, sessionId,
                                    cameraId, recordedDate, recordedTime, highBandwidth,
                                    cameraStreamerListener, shouldReturnBitmap);

                } else {
                    streamer =
                            new CameraStreamer(serverIp, serverPort, streamAudio, userId, sessionId,
                                    cameraId, highBandwidth, cameraStreamerListener, shouldReturnBitmap);
                }
                PluginResult result =
                        new PluginResult(PluginResult.Status.OK, new JSONObject().put("type", "init")
                                .put("streamerId", callbackId));
                // Registered before the init result is sent, so the page can call startStreamer as
                // soon as it sees that result.
                streamers.put(callbackId, new Pair<CallbackContext, CameraStreamer>(callbackContext,
                        streamer));
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
        });
        funcs.put("startStreamer", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext callbackContext)
                    throws JSONException {
                String callbackId = data.getString(0);
                Pair<CallbackContext, CameraStreamer> streamer = streamers.get(callbackId);
                // An unknown id gives a null pair, and the resulting NullPointerException reaches
                // execute, which reports it through the error callback.
                streamer.second.startPlayback();
                callbackContext.success();
            }
        });
        funcs.put("stopStreamer", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext callbackContext)
                    throws JSONException {
                String callbackId = data.getString(0);
                Pair<CallbackContext, CameraStreamer> streamer = streamers.get(callbackId);
                final CameraStreamer cs = streamer.second;
                // Stopping playback may block, so it runs off the calling thread
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        cs.stopPlayback();
                    }
                });
                // The image server stops right away, and success is sent before stopPlayback
                // finishes on the pool thread.
                stopHttpServerThread();
                callbackContext.success();
            }
        });
        funcs.put("stopAndDeleteStreamer", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext callbackContext)
                    throws JSONException {
                String callbackId = data.getString(0);
                Pair<CallbackContext, CameraStreamer> streamer = streamers.get(callbackId);
                // Stops synchronously here, unlike stopStreamer.
                streamer.second.stopPlayback();
                stopHttpServerThread();
                // A final OK without keep-callback closes the init callback on the page before the
                // entry is dropped.
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(false);
                streamer.first.sendPluginResult(result);
                streamers.remove(callbackId);
                callbackContext.success();
            }
        });
        funcs.put("shouldMuteAudio", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext callbackContext)
                    throws JSONException {
                String callbackId = data.getString(0);
                // The mute flag is read from index 2; index 0 is the streamer id.
                boolean shouldMute = data.getBoolean(2);
                Pair<CallbackContext, CameraStreamer> streamer = streamers.get(callbackId);
                streamer.second.shouldMuteAudio(shouldMute);
                callbackContext.success();
            }
        });
        funcs.put("fetchSnapshotFromStream", new CordovaCallback() {
            @Override
            public void run(final JSONArray data, final CallbackContext cbContext)
                    throws JSONException {
                // Created once, lazily, with this plugin as its client, so scan callbacks land in
                // onMediaScannerConnected and onScanCompleted.
                if (mediaScannerConnection == null) {
                    mediaScannerConnection =
                            new MediaScannerConnection(cordova.getActivity(),
                                    CameraManagerVideoStreamingPlugin.this);
                }
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        String statusName = "";
                        try {
                            String callbackId = data.getString(0);
                            // Index 2 is the folder relative to external storage and index 3 the
                            // file name. If either is null, nothing is saved and only the header
                            // is sent.
                            String saveFolder = data.isNull(2) ? null : data.getString(2);
                            String saveFileName = data.isNull(3) ? null : data.getString(3);
                            List<PluginResult> multipart = new ArrayList<PluginResult>();
                            Pair<CallbackContext, CameraStreamer> streamer =
                                    streamers.get(callbackId);
                            multipart.add(new PluginResult(PluginResult.Status.OK, new JSONObject()
                                    .put("type", "didReceiveCameraSnapshotFromStream").put(
                                            "streamerId", callbackId)));
                            if (saveFolder != null && saveFileName != null) {
                                File storageRoot = Environment.getExternalStorageDirectory();
                                String folderPath = storageRoot.toString();
                                // Create each level of the target folder under external storage
                                String[] folderName = saveFolder.split("/");
                                // For saveFolder "pics/cam" this builds root/pics, then
                                // root/pics/cam, checking and creating one level at a time so
                                // mkdir always has an existing parent.
                                for (int i = 0; i < folderName.length; i++) {
                                    folderPath =
                                            folderPath + "/" + folderName[i];
                                    File file = new File(folderPath);
                                    // Checking each level stops a segment such as ".." from
                                    // leading out of the storage root before any folder is made
                                    // there.
                                    if (!isWithin(storageRoot, file)) {
                                        throw new IOException("Folder outside external storage");
                                    }
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                }
                                String filePath = folderPath + "/" + saveFileName;
                                File targetFile = new File(filePath);
                                if (!isWithin(storageRoot, targetFile)) {
                                    throw new IOException("File outside external storage");
                                }
                                snapshotFile = targetFile;
                                // Overwrites any existing file; the stream is closed in finally
                                // even if the snapshot fetch or the write fails.
                                FileOutputStream out = new FileOutputStream(snapshotFile);
                                try {
                                    byte[] snapshotbyte =
                                            streamer.second.getSnapshotByteFromStream();
                                    out.write(snapshotbyte);
                                    out.flush();
                                } finally {
                                    out.close();
                                }
                                // Make the saved snapshot visible to the media store
                                if (!mediaScannerConnection.isConnected())
                                    mediaScannerConnection.connect();
                                else if (snapshotFile != null) {
                                    // When already connected the scan starts at once; otherwise
                                    // onMediaScannerConnected scans snapshotFile after connect.
                                    mediaScannerConnection.scanFile(snapshotFile.getAbsolutePath(),
                                            null);
                                }
                            }
                            PluginResult result =
                                    new PluginResult(PluginResult.Status.OK, multipart);
                            result.setKeepCallback(true);
                            // Success goes to the streamer's init callback, while the errors below
                            // go to the snapshot call's own callback.
                            streamer.first.sendPluginResult(result);
                        } catch (Exception e) {
                            // Any failure, including an unknown id, a path outside storage or an
                            // I/O error, is reported with the snapshot error code. The snapshot
                            // call's callback is kept open and never gets a success.
                            statusName = "didReceiveBadMjpgStream";
                            try {
                                PluginResult result =
                                        new PluginResult(
                                                PluginResult.Status.ERROR,
                                                new JSONObject()
                                                        .put("type", statusName)
                                                        .put("streamerId",
                                                                cbContext.getCallbackId())
                                                        .put("errorCode",
                                                                CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK
                                                                        .getCode())
                                                        .put(
                                                                "errorDescription",
                                                                CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK
                                                                        .getDescription()));
                                result.setKeepCallback(true);
                                cbContext.sendPluginResult(result);
                            } catch (JSONException e1) {
                                Log.e(TAG, "", e1);
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix stops
     * root "/sdcard" from matching target "/sdcard2/x", as a plain prefix test would; the root
     * itself counts as within.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath)
                || targetPath.startsWith(basePath.endsWith(File.separator)
                        ? basePath : basePath + File.separator);
    }

    private void startHttpServerThread(int imagesServerPort) {
        // Stopping first means at most one server runs, on the port of the streamer that started
        // last.
        stopHttpServerThread();
        myServer = new MyServer(imagesServerPort);
        myServer.start();
    }

    private void stopHttpServerThread() {
        try {
            // myServer is cleared only after stop returns; if stop throws, the exception is
            // printed and the field keeps the old server.
            if (myServer != null) {
                myServer.stop();
                myServer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        try {
            // For an unknown action funcs.get returns null. That NullPointerException, like any
            // handler exception, goes to the error callback with its message.
            funcs.get(action).run(data, callbackContext);
        } catch (Exception e) {
            Log.e(TAG, "No Such Method", e);
            callbackContext.error(e.getMessage());
        }
        // Always true, so Cordova never reports an action as invalid; failures come only through
        // the error callback.
        return true;
    }

    /**
     * Handler shape stored in funcs: it takes the action's JSON arguments and the callback to
     * answer.
     */
    interface CordovaCallback {
        public void run(JSONArray data, CallbackContext cbContext) throws JSONException;
    }

    @Override
    public void onMediaScannerConnected() {
        // Reached after connect in the snapshot flow; it scans the last saved file.
        if (snapshotFile != null) {
            mediaScannerConnection.scanFile(snapshotFile.getAbsolutePath(), null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting after each scan makes the next snapshot reconnect, and that snapshot is
        // then scanned through onMediaScannerConnected.
        mediaScannerConnection.disconnect();
    }

}
