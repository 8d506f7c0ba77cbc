/*
 * Draws each video frame from the streamer thread onto a CameraStreamerView's surface, plays audio
 * through the view's track, and forwards errors as status codes. Like CameraStreamerHandler it
 * ignores the message and reads the thread's last object and state on each dispatch. It relies on
 * createStreamingPlayer for the rectangles and timestamp, and on startPlayback for _holder.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvalin.camerastreamerlib.streaming.AudioFrame;
import com.zenvalin.camerastreamerlib.streaming.MjpegFrame;
import com.zenvalin.camerastreamerlib.streaming.StreamingEvent;

/**
 * Handles the messages of the streamer thread: draws each video frame on the view,
 * plays audio fragments and reports errors.
 */
class CameraStreamerViewHandler extends Handler {
    final CameraStreamerView view;
    CameraStreamerViewHandler(CameraStreamerView view) {
        super();
        this.view = view;
    }
    @Override
    public void dispatchMessage(Message msg) {

        view._receivedObject = view._mjpegStreamerThread.getLastObject();
        view._streamerStatus = StreamingEvent.fromCode(view._mjpegStreamerThread.getStreamingState().getCode());
        switch (view._streamerStatus) {
            case STREAMING_VIDEO:
                // The view always decodes to a bitmap; a null bitmap still replaces the previous
                // snapshot.
                view._cameraBitmap = ((MjpegFrame) view._receivedObject).getBitmap();
                if (view._cameraBitmap != null) {
                    view._timestamp.set(view._mjpegStreamerThread.getFrameTimestamp());
                    view._bgRect.set(0, 0, view._cameraBitmap.getWidth(), view._cameraBitmap.getHeight());
                    // Example: an 800x400 frame in a 1080x1920 view gives aspect 2.0, dw 1080, dh
                    // 540, left 0, top 690, so dest is (-5, 690, 1085, 1230) after the 5-pixel
                    // widening.
                    view.destRect(view._destRect, view._cameraBitmap.getWidth(), view._cameraBitmap.getHeight());

                    // Get the canvas
                    view._canvas = view._holder.lockCanvas();
                    if (view._canvas != null) {
                        // Filling first gives the bars around _destRect the background color.
                        view._canvas.drawColor(view._backgroundColor);
                        view._canvas.drawBitmap(view._cameraBitmap, null, view._destRect, null);
                        //Draw over the canvas
                        view._holder.unlockCanvasAndPost(view._canvas);
                        // The timestamp format flag read by isOldTimeStampFormat is captured only
                        // here, so it stays false without a listener.
                        if (view._cameraStreamerListener != null && !view._isJustStartToDraw) {
                            view.isOldFormatTimeStamp = view._mjpegStreamerThread.getTimestampFlag();
                            view._isJustStartToDraw = true;
                            view._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAMING_STARTED);
                        }
                        // Timestamps go out only for drawn frames, though _timestamp was already
                        // set before locking the canvas.
                        if (view._cameraStreamerListener != null)
                            view._cameraStreamerListener.getStreamingTimestamps(view._mjpegStreamerThread.getFrameTimestamp());
                    } else {
                        Log.e("CameraStreamer", "MJEPG FRAME ERROR - Canvas = null");
                    }
                } else {
                    Log.e("CameraStreamer", "MJEPG FRAME ERROR - mCameraBitmap = null");
                }
                break;
            case STREAMING_AUDIO:
                // Without a listener path, disabled or muted audio is simply dropped.
                if (view._enableAudio && !view._muteAudio) {
                    byte[] audioFrame = ((AudioFrame) view._receivedObject).getData();
                    if (audioFrame != null && view._audioTrack != null && view._audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                        view._audioTrack.write(audioFrame, 0, audioFrame.length);
                        view._audioTrack.play();
                        view._audioTrack.flush();
                    }
                }
                break;
            case GENERIC_EXCEPTION:
                if (view._cameraStreamerListener != null)
                    view._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.GENERIC_EXCEPTION);
                break;

            case EOF_EXCEPTION:
                if (view._cameraStreamerListener != null)
                    view._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.EOF_EXCEPTION);
                break;
            default:
                break;

        }
    }
}
