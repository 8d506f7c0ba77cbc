package com.zenvalin.camerastreamerlib.camera_streamer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.zenvalin.camerastreamerlib.streaming.MjpegStreamerThread;
import com.zenvalin.camerastreamerlib.streaming.SnapshotTask;
import com.zenvalin.camerastreamerlib.streaming.StreamingEvent;
import com.zenvalin.camerastreamerlib.util.StreamUrls;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays an MJPEG stream without a view. Each frame goes to the listener either as a Bitmap or as
 * raw bytes. Audio goes either to an internal AudioTrack or to the listener.
 */
public class CameraStreamer {

    /**
     * Chooses which of _cameraBitmap or _cameraByteFrame the handler fills; the other keeps
     * whatever it held.
     */
    boolean _shouldReturnBitmap = true;
    //MJPEG URL
    private String _url;
    CameraStreamerListener _cameraStreamerListener;
    MjpegStreamerThread _mjpegStreamerThread;
    // Bitmap of mjpeg frame
    Bitmap _cameraBitmap = null;
    byte[] _cameraByteFrame = null;
    //Received MJPEG frame
    Object _receivedObject = null;
    SnapshotTask _sendSnapshotRequest;
    StreamingEvent _streamerStatus = null;
    boolean _isJustStartToDraw = false;
    /**
     * Volatile because any thread may set it while the handler reads it on its own thread.
     */
    volatile boolean _muteAudio = false;
    /**
     * Only the Context constructor can set this, so with the other constructors audio fragments go
     * to the listener.
     */
    boolean _playAudioInternally = false;
    //Mjpeg stream timestamp
    AtomicLong _timestamp;
    // Android audio manager
    private AudioManager _audioManager;
    //Audio Track for flexible stream
    AudioTrack _audioTrack;
    // Sample Rate
    private int _sampleRate = 8000;

    // Mono/Stereo - 4=mono, 12=stereo
    private int _channelConfig = AudioFormat.CHANNEL_OUT_MONO;

    // Number of bits for the samples we will play
    private int _audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    // Minimum buffer size to be used
    private int _minBufSize = AudioTrack.getMinBufferSize(_sampleRate, _channelConfig, _audioFormat);

    private int _receivedKindOperation;

    /**
     * Handler() binds to the Looper of the constructing thread, so build the streamer on a thread
     * that has one. All frame and audio callbacks are dispatched there.
     */
    private Handler mjpegStreamerHandler = new CameraStreamerHandler(this);

    /**
     * Create a new CameraStreamer object
     *
     * @param url                   the url to play as stream
     * @param cameraStreamerListener a {@link CameraStreamerListener} for getting the status
     *                              of video streaming, and for getting the bitmap from stream
     * @param shouldReturnBitmap    true if we want the frame as a bitmap,
     *                              false if we want an array bytes
     */
    public CameraStreamer(String url, CameraStreamerListener cameraStreamerListener, boolean shouldReturnBitmap) {
        // The thread is only created here; startPlayback starts it.
        this._mjpegStreamerThread = new MjpegStreamerThread(mjpegStreamerHandler, url);
        this._cameraStreamerListener = cameraStreamerListener;
        this._shouldReturnBitmap = shouldReturnBitmap;
        // Each instance keeps its own timestamp, starting at 0.
        _timestamp = new AtomicLong();
        _playAudioInternally = false;
    }

    /**
     * Create a new CameraStreamer object.
     *
     * @param context               the context
     * @param url                   the url to play as stream
     * @param playAudioInternally   set to true if we want to play audio internally,
     *                              set to false if we want to manage audio playback externally
     * @param cameraStreamerListener a {@link CameraStreamerListener} for getting the status
     *                              of video streaming, and for getting the bitmap from stream
     * @param shouldReturnBitmap    true if we want the frame as a bitmap,
     *                              false if we want an array bytes
     */
    public CameraStreamer(Context context, String url, boolean playAudioInternally, CameraStreamerListener cameraStreamerListener, boolean shouldReturnBitmap) {

        this._mjpegStreamerThread = new MjpegStreamerThread(mjpegStreamerHandler, url);
        this._cameraStreamerListener = cameraStreamerListener;
        this._shouldReturnBitmap = shouldReturnBitmap;
        _timestamp = new AtomicLong();
        _playAudioInternally = playAudioInternally;

        // AudioTrack and AudioManager exist only in this mode. The buffer is ten times
        // _minBufSize. Field initializers compute that in declaration order, so the rate, channel
        // and format fields must stay declared above it. At 8000 Hz mono 16-bit, playback consumes
        // 16000 bytes per second.
        if (_playAudioInternally) {
            // Create the AudioTrack object
            _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, _minBufSize * 10, AudioTrack.MODE_STREAM);
            //AudioManager objects
            _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Create a new CameraStreamer object for live streaming
     *
     * @param host                  the host of the server
     * @param port                  port to which we want to connect
     * @param withAudio             true if we want the stream with audio
     * @param userId                user id
     * @param sessionId             session id
     * @param cameraId              camera id
     * @param highBandwidth         if true, we will ask for the high bandwidth stream
     * @param cameraStreamerListener a {@link CameraStreamerListener} for getting the status
     *                              of video streaming, and for getting the bitmap from stream
     * @param shouldReturnBitmap    true if we want the frame as a bitmap,
     *                              false if we want an array bytes
     */
    public CameraStreamer(String host,
                          String port,
                          boolean withAudio,
                          String userId,
                          String sessionId,
                          String cameraId,
                          boolean highBandwidth,
                          CameraStreamerListener cameraStreamerListener,
                          boolean shouldReturnBitmap) {


        this._mjpegStreamerThread = new MjpegStreamerThread(
                mjpegStreamerHandler,
                StreamUrls.buildLiveUrl(host, port, withAudio, userId, sessionId, cameraId, highBandwidth));
        this._cameraStreamerListener = cameraStreamerListener;
        this._shouldReturnBitmap = shouldReturnBitmap;
        _timestamp = new AtomicLong();
    }

    /**
     * Create a new CameraStreamer object for recording streaming
     *
     * @param host                  the host of the server
     * @param port                  port to which we want to connect
     * @param withAudio             true if we want the stream with audio
     * @param userId                user id
     * @param sessionId             session id
     * @param cameraId              camera id
     * @param startTime             start timestamp
     * @param endTime               end timestamp
     * @param highBandwidth         if true, we will ask for the high bandwidth stream
     * @param cameraStreamerListener a {@link CameraStreamerListener} for getting the status
     *                              of video streaming, and for getting the bitmap from stream
     * @param shouldReturnBitmap    true if we want the frame as a bitmap,
     *                              false if we want an array bytes
     */
    public CameraStreamer(String host,
                          String port,
                          boolean withAudio,
                          String userId,
                          String sessionId,
                          String cameraId,
                          String startTime,
                          String endTime,
                          boolean highBandwidth,
                          CameraStreamerListener cameraStreamerListener,
                          boolean shouldReturnBitmap) {


        this._mjpegStreamerThread = new MjpegStreamerThread(
                mjpegStreamerHandler,
                StreamUrls.buildRecordingUrl(host, port, withAudio, userId, sessionId, cameraId, startTime, endTime, highBandwidth));
        this._cameraStreamerListener = cameraStreamerListener;
        this._shouldReturnBitmap = shouldReturnBitmap;
        _timestamp = new AtomicLong();
    }

    /**
     * Get the current timestamps of streaming.
     *
     * @return the current timestamp of stream
     */
    public Long getCurrentTimestamp() {
        // 0 until the handler stores the first frame's timestamp.
        return _timestamp.get();
    }


    /**
     * Get the single byte array frame of stream.
     *
     * @return byte array, or null if not available
     */
    public byte[] getSnapshotByteFromStream() {
        // null until a frame arrives with _shouldReturnBitmap false; each such frame replaces it.
        return _cameraByteFrame;
    }


    /**
     * Get a snapshot from a server, using the camera id, the wanted size and the user's id and session. Then,
     * {@link CameraSnapshotListener#onGotSnapshot(String, Bitmap, CameraStreamerActionCode)} gets returned.
     *
     * @param cameraId        camera id
     * @param width           snapshot width
     * @param height          snapshot height
     * @param userId          user id
     * @param sessionId       session id
     * @param serverIp        snapshot server ip
     * @param port            snapshot server port
     * @param snapshotHandler callback for snapshot result
     */
    public void getSnapshotFromServer(String cameraId,
                                      int width,
                                      int height,
                                      String userId,
                                      String sessionId,
                                      String serverIp,
                                      String port,
                                      CameraSnapshotListener snapshotHandler) {
        // A null listener means no request is made. Each call replaces _sendSnapshotRequest, which
        // the callback reads when the result comes back.
        if (snapshotHandler != null) {
            SnapshotRequestCallback reqCallback = new SnapshotRequestCallback(this, snapshotHandler, cameraId);
            this._sendSnapshotRequest = new SnapshotTask(cameraId, width, height, userId, sessionId, serverIp, port, reqCallback);
            this._sendSnapshotRequest.execute();
        }

    }

    /**
     * Get the current frame in streaming as a bitmap
     *
     * @return the bitmap, or null if not available
     */
    public Bitmap getSnapshotFromStream() {

        // _cameraBitmap stays null until the first frame arrives in bitmap mode; until then there
        // is no snapshot.
        return _cameraBitmap == null ? null : Bitmap.createBitmap(_cameraBitmap);
    }

    /**
     * Set mute for audio stream. Default value is false
     *
     * @param shouldMuteAudio true if we want to stop audio stream
     *                        false if we want to start audio stream
     */
    public void shouldMuteAudio(boolean shouldMuteAudio) {
        this._muteAudio = shouldMuteAudio;
    }

    /**
     * Start receiving the stream, and start playing the video. The {@link CameraStreamerListener#getStreamingStatus(CameraStreamerActionCode)} and
     * {@link CameraStreamerListener#getStreamingTimestamps(Long)} callbacks are returned.
     */
    public void startPlayback() {
        // Reset so STREAMING_STARTED is reported again on the first frame of this run.
        this._isJustStartToDraw = false;

        if (this._mjpegStreamerThread != null) {
            // A Thread can be started only once: after stopPlayback, playing again waits for the
            // stopped run to end, then takes a fresh thread for the same URL and a new track in
            // place of the one stopPlayback released.
            if (this._mjpegStreamerThread.isStopRequested()) {
                try {
                    this._mjpegStreamerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                this._mjpegStreamerThread = new MjpegStreamerThread(mjpegStreamerHandler, this._mjpegStreamerThread.getUrl());
                if (_audioTrack != null)
                    _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, _minBufSize * 10, AudioTrack.MODE_STREAM);
            }
            this._mjpegStreamerThread.start();
        } else if(_cameraStreamerListener!=null){
            // Reported directly on the caller's thread, not through the handler.
            _cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAM_EXCEPTION);
        }

    }

    /**
     * Stop receiving the stream, and stop playing the video. The {@link CameraStreamerListener#getStreamingStatus(CameraStreamerActionCode)}
     * callback is returned.
     */
    public void stopPlayback() {

        if (this._mjpegStreamerThread != null) {
            // Flag the thread to stop and interrupt it, so a thread still connecting stops once it
            // has its stream.
            this._mjpegStreamerThread.requestStop();
            this._mjpegStreamerThread.interrupt();
            // Nothing more is done, and no status is reported, while the thread has no stream.
            if (this._mjpegStreamerThread.getStream() != null) {
                try {
                    // Close and detach the stream. STREAMING_STOPPED is reported only if both
                    // steps succeed; any exception is only logged.
                    this._mjpegStreamerThread.getStream().close();
                    this._mjpegStreamerThread.setStream(null);
                    if (_cameraStreamerListener != null)
                        _cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAMING_STOPPED);

                } catch (Exception e) {
                    Log.e("Failed to stop mjpeg.", e.toString());
                }
            }
        }
        // startPlayback makes a new track to play again.
        if (_audioTrack != null)
            _audioTrack.release();
    }
}
