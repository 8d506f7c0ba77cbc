/*
 * Turns each message from the streamer thread into state and callbacks for a CameraStreamer. The
 * message contents are ignored: each dispatch reads the thread's last object and state, then
 * stores the frame, timestamp and status in the streamer's fields that its snapshot and timestamp
 * getters read.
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
 * Handles the messages of the streamer thread: video frames, audio fragments and errors.
 */
class CameraStreamerHandler extends Handler {

    final CameraStreamer streamer;
    CameraStreamerHandler(CameraStreamer streamer) {
        // With no looper given, the handler binds to the looper of the thread that creates the
        // streamer, so every dispatch runs on that thread.
        super();
        this.streamer = streamer;
    }
    @Override
    public void dispatchMessage(Message msg) {


        streamer._receivedObject = streamer._mjpegStreamerThread.getLastObject();
        streamer._streamerStatus = StreamingEvent.fromCode(streamer._mjpegStreamerThread.getStreamingState().getCode());
        switch (streamer._streamerStatus) {

            case STREAMING_VIDEO:
                // Only the field for the chosen mode is updated; in byte mode _cameraBitmap stays
                // null, so getSnapshotFromStream returns null.
                if (streamer._shouldReturnBitmap) {
                    streamer._cameraBitmap = ((MjpegFrame) streamer._receivedObject).getBitmap();
                } else {
                    streamer._cameraByteFrame = ((MjpegFrame) streamer._receivedObject).getData();
                }

                // A failed decode overwrites the stored frame with null; such a frame updates no
                // timestamp and calls no listener, and is only logged.
                if ((streamer._shouldReturnBitmap && streamer._cameraBitmap != null) || (!streamer._shouldReturnBitmap && streamer._cameraByteFrame != null)) {
                    streamer._timestamp.set(streamer._mjpegStreamerThread.getFrameTimestamp());
                    if (streamer._cameraStreamerListener != null) {
                        // STREAMING_STARTED goes out once, on the first usable frame after
                        // startPlayback resets this flag.
                        if (!streamer._isJustStartToDraw) {
                            streamer._isJustStartToDraw = true;
                            streamer._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.STREAMING_STARTED);
                        }
                        streamer._cameraStreamerListener.getStreamingTimestamps(streamer._mjpegStreamerThread.getFrameTimestamp());
                        if (streamer._shouldReturnBitmap)
                            streamer._cameraStreamerListener.getStreamingBitmap(streamer._cameraBitmap);
                        else
                            streamer._cameraStreamerListener.getStreamingByteFrame(streamer._cameraByteFrame);


                    }
                } else {

                    Log.e("CameraStreamer", "MJEPG FRAME ERROR - mCameraBitmap = null");
                }
                break;
            case STREAMING_AUDIO:

                // Muted fragments are dropped, not buffered, so unmuting resumes with later audio.
                if (!streamer._muteAudio) {
                    byte[] audioFrame = ((AudioFrame) streamer._receivedObject).getData();
                    if (audioFrame != null) {
                        // Only the context constructor can set internal playback; the others leave
                        // it false, so their audio always goes to the listener.
                        if (streamer._playAudioInternally) {
                            // The state check skips a track that failed to initialize or was
                            // released by stopPlayback.
                            if (streamer._audioTrack != null && streamer._audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                                streamer._audioTrack.write(audioFrame, 0, audioFrame.length);
                                streamer._audioTrack.play();
                                streamer._audioTrack.flush();
                            }
                        }else{
                            if(streamer._cameraStreamerListener!=null){
                                streamer._cameraStreamerListener.getStreamingAudioFragment(audioFrame);
                            }
                        }
                    }
                }
                break;
            // Exceptions are only forwarded; the thread is not stopped here.
            case GENERIC_EXCEPTION:
                if (streamer._cameraStreamerListener != null)
                    streamer._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.GENERIC_EXCEPTION);
                break;

            case EOF_EXCEPTION:
                if (streamer._cameraStreamerListener != null)
                    streamer._cameraStreamerListener.getStreamingStatus(CameraStreamerActionCode.EOF_EXCEPTION);
                break;
            default:
                break;

        }
    }
}
