/*
 * Receives a camera's snapshot bitmap together with its outcome code.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import android.graphics.Bitmap;

public interface CameraSnapshotListener {

    void onGotSnapshot(String cameraId, Bitmap snapshot, CameraStreamerActionCode actionOutcome);
}
