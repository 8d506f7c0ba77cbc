/*
 * Receives the streamer's callbacks: status changes, per-frame timestamps, each frame as a bitmap
 * or as bytes, and audio fragments.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import android.graphics.Bitmap;

public interface CameraStreamerListener {
    void getStreamingTimestamps(Long timestamps);
    void getStreamingStatus(CameraStreamerActionCode status);
    void getStreamingBitmap(Bitmap bitmap);
    void getStreamingAudioFragment (byte[] audioFragment);
    void getStreamingByteFrame (byte[] singleFrame);
}
