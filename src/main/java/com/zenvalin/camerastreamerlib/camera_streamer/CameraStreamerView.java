package com.zenvalin.camerastreamerlib.camera_streamer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvalin.camerastreamerlib.streaming.MjpegStreamerThread;
import com.zenvalin.camerastreamerlib.streaming.SnapshotTask;
import com.zenvalin.camerastreamerlib.streaming.StreamingEvent;
import com.zenvalin.camerastreamerlib.util.StreamUrls;

import java.util.concurrent.atomic.AtomicLong;

/**
 * SurfaceView that draws each MJPEG frame letterboxed on a background colour and can play audio.
 * Call createStreamingPlayer before startPlayback.
 */
public class CameraStreamerView extends SurfaceView implements SurfaceHolder.Callback {

    private String _url;
    // Bitmap of mjpeg frame
    Bitmap _cameraBitmap;
    //Received MJPEG frame
    Object _receivedObject = null;
    StreamingEvent _streamerStatus;
    //Mjpeg stream timestamp
    AtomicLong _timestamp;

    /**
     * Set once per run, when the first frame is drawn.
     */
    public boolean isOldTimeStampFormat () {
        return isOldFormatTimeStamp;
    }

    // Bitmap bounds
    Rect _bgRect;
    // Destination rectangle
    Rect _destRect;
    // Frame holder
    volatile SurfaceHolder _holder;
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

    // Boolean to enable/disable audio streaming
    boolean _enableAudio = true;

    /**
     * Opaque black by default. It fills the whole canvas before every frame, so the margins left
     * by letterboxing are cleared.
     */
    int _backgroundColor = Color.BLACK;
    // Canvas
    Canvas _canvas = null;

    /**
     * Reset by startPlayback; set once the first frame of a run reaches the screen.
     */
    boolean _isJustStartToDraw = false;

    volatile boolean _muteAudio = false;

    CameraStreamerListener _cameraStreamerListener;
    MjpegStreamerThread _mjpegStreamerThread;

    SnapshotTask _sendSnapshotRequest;


    private int _receivedKindOperation;

    boolean isOldFormatTimeStamp = false;

    // Handler
    private Handler mjpegStreamerHandler = new CameraStreamerViewHandler(this);

    {
        getHolder().addCallback(this);
    }

    /**
     * The handler field is created before any constructor body, on the constructing thread's
     * Looper, so build the view on a thread that has one.
     */
    public CameraStreamerView(Context context) {
        super(context);
    }

    public CameraStreamerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraStreamerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraStreamerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resize a rectangle to fit the view while keeping the aspect ratio, centered.
     *
     * @param dest the destination rectangle
     * @param w    width
     * @param h    height
     */
    final void destRect(Rect dest, int w, int h) {
        // A null dest gets a local Rect the caller never sees, so pass a non-null rectangle to
        // receive the result.
        if (dest == null)
            dest = new Rect();

        // Fit to size.
        float aspectRatio = (1.0f * w) / (1.0f * h);
        // Fit the width first, then shrink to the height if needed. E.g. an 800x400 frame (ratio
        // 2.0) in a 1080x1920 view gives 1080x540 at left 0, top 690.
        int dw = getWidth();
        int dh = (int) (getWidth() / aspectRatio);

        // E.g. the same frame in a 1920x720 view: 1920/2.0 = 960 exceeds 720, so it becomes
        // 1440x720 at left 240, top 0.
        if (dh > getHeight()) {
            // Height is too large. Limit drawing to the current height.
            dh = getHeight();
            dw = (int) (getHeight() * aspectRatio);
        }

        int left = getWidth() / 2 - dw / 2;
        int top = getHeight() / 2 - dh / 2;
        // Widened by 5 px on each side, so the first example becomes (-5, 690, 1085, 1230).
        dest.set(left - 5, top, left + dw + 5, top + dh);
    }

    public void createLiveStreamingPlayer(Context context,
                                          String host,
                                          String port,
                                          boolean withAudio,
                                          String userId,
                                          String sessionId,
                                          String cameraId,
                                          boolean highBandwidth,
                                          CameraStreamerListener cameraStreamerListener,
                                          boolean autoAudioEnabled,
                                          int backgroundColor) {

        this.createStreamingPlayer(
                context,
                StreamUrls.buildLiveUrl(host, port, withAudio, userId, sessionId, cameraId, highBandwidth),
                cameraStreamerListener,
                autoAudioEnabled,
                backgroundColor);

    }

    public void createRecordingStreamingPlayer(Context context,
                                               String host,
                                               String port,
                                               boolean withAudio,
                                               String userId,
                                               String sessionId,
                                               String cameraId,
                                               String startTime,
                                               String endTime,
                                               boolean highBandwidth,
                                               CameraStreamerListener cameraStreamerListener,
                                               boolean autoAudioEnabled,
                                               int backgroundColor) {
        // Like createLiveStreamingPlayer, but the URL also carries the start and end times.
        this.createStreamingPlayer(
                context,
                StreamUrls.buildRecordingUrl(host, port, withAudio, userId, sessionId, cameraId, startTime, endTime, highBandwidth),
                cameraStreamerListener,
                autoAudioEnabled,
                backgroundColor);

    }

    /**
     * Create a new streaming player, for playing the mjpeg frames as arrive on our surface view, and
     * return callbacks to an listener, for start stream and for playing video.
     *
     * @param context               the context
     * @param url                   the mjpeg URL
     * @param cameraStreamerListener a {@link CameraStreamerListener} for getting the status
     *                              of video streaming, and for getting the bitmap from stream
     * @param autoAudioEnabled      set to true to play audio automatically,
     *                              set to false to disable audio playback
     * @param backgroundColor       the background color drawn behind each frame
     */
    public void createStreamingPlayer(final Context context, String url,
                                      CameraStreamerListener cameraStreamerListener,
                                      boolean autoAudioEnabled,
                                      int backgroundColor) {
        // The thread is only created here; startPlayback starts it. Calling this again replaces
        // it.
        this._mjpegStreamerThread = new MjpegStreamerThread(mjpegStreamerHandler, url);
        this._cameraStreamerListener = cameraStreamerListener;
        this._bgRect = new Rect();
        this._destRect = new Rect();
        // Each view keeps its own timestamp; this resets it to 0.
        _timestamp = new AtomicLong();
        this._enableAudio = autoAudioEnabled;
        this._backgroundColor = backgroundColor;
        // The AudioTrack exists only when audio is enabled. Its buffer is ten times _minBufSize,
        // which depends on the rate, channel and format fields being declared above it. A track
        // from an earlier call is released first.
        if (this._audioTrack != null)
            this._audioTrack.release();
        if (_enableAudio) {
            // Create the AudioTrack object
            this._audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    _sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    _minBufSize * 10,
                    AudioTrack.MODE_STREAM);
            //AudioManager objects
            this._audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Get the current timestamps of streaming.
     *
     * @return the current timestamp of stream
     */
    public Long getCurrentTimestamp() {
        return _timestamp.get();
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
                                      final CameraSnapshotListener snapshotHandler) {
        // A null listener means no request is made. Each call replaces _sendSnapshotRequest, which
        // the callback reads when the result arrives.
        if (snapshotHandler != null) {
            ViewSnapshotRequestCallback reqCallback = new ViewSnapshotRequestCallback(this, snapshotHandler, cameraId);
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

        // _cameraBitmap is null until the first frame is decoded; until then there is no snapshot.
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
        this._isJustStartToDraw = false;

        // Set before the thread starts, because the handler locks this holder's canvas for every
        // frame.
        _holder = getHolder();
        _holder.setFormat(PixelFormat.OPAQUE);
        if (this._mjpegStreamerThread != null) {
            // A Thread starts only once; after stopPlayback, call createStreamingPlayer again
            // before restarting.
            this._mjpegStreamerThread.start();
        } else if (_cameraStreamerListener != null) {
            _cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAM_EXCEPTION);
        }
    }

    /**
     * Stop receiving the stream, and stop playing the video. The {@link CameraStreamerListener#getStreamingStatus(CameraStreamerActionCode)}
     * callback is returned.
     */
    public void stopPlayback() {
        if (this._mjpegStreamerThread != null) {
            // Stop flag and interrupt, so a thread still connecting stops once it has its stream.
            this._mjpegStreamerThread.requestStop();
            this._mjpegStreamerThread.interrupt();
            // Nothing more happens, and nothing is reported, while the thread has no stream.
            if (this._mjpegStreamerThread.getStream() != null) {
                try {
                    // Close and detach the stream. STREAMING_STOPPED is sent only if both succeed;
                    // otherwise the exception is only logged.
                    this._mjpegStreamerThread.getStream().close();
                    this._mjpegStreamerThread.setStream(null);
                    if (_cameraStreamerListener != null)
                        _cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAMING_STOPPED);

                } catch (Exception e) {
                    Log.e("Failed to stop mjpeg.", e.toString());
                }
            }
        }
        // createStreamingPlayer, which the next startPlayback needs, makes a new track.
        if (this._audioTrack != null)
            this._audioTrack.release();
    }


    /**
     * Called when the surface has been created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder h) {
        Log.d("CameraStreamer", "Surface created");
    }


    /**
     * Called when the surface dimensions have changed.
     *
     * @param holder The surface holder
     * @param format The pixel format
     * @param width  The width
     * @param height The height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraStreamer", "Surface changed");
        try {
            // Locks and posts the canvas unchanged; failures here are only logged.
            Canvas canvas = holder.lockCanvas();
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.e("Failed to resize jpeg: ", e.getMessage());
        }
    }

    /**
     * Called when the surface is destroyed.
     *
     * @param h The surface holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        Log.d("CameraStreamer", "Surface destroyed");
        // Frames are drawn straight onto this surface, so playback stops with it.
        stopPlayback();
    }



}
