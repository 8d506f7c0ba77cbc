/*
 * Maps a finished snapshot request for a CameraStreamer into one CameraSnapshotListener call
 * tagged with the camera id. The bitmap is read from the streamer's current _sendSnapshotRequest
 * when the result arrives, not from the task that created this callback, so a newer
 * getSnapshotFromServer call changes which task's bitmap is read.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import com.zenvalin.camerastreamerlib.streaming.ServerRequestListener;
import com.zenvalin.camerastreamerlib.streaming.ServerRequestResult;

class SnapshotRequestCallback implements ServerRequestListener {

    final CameraStreamer streamer;

    final CameraSnapshotListener listener;

    final String cameraId;

    SnapshotRequestCallback(CameraStreamer streamer, CameraSnapshotListener snapshotListener, String cameraId) {

        this.streamer = streamer;
        this.listener = snapshotListener;
        this.cameraId = cameraId;

    }

    @Override
    public void onRequestResult(ServerRequestResult result) {

        // Success needs SERVER_REQUEST_OK and a task; a null result throws here.
        if (result.equals(ServerRequestResult.SERVER_REQUEST_OK) && streamer._sendSnapshotRequest!=null && listener != null)
            listener.onGotSnapshot(cameraId, streamer._sendSnapshotRequest.getBitmap(), CameraStreamerActionCode.SUCCESSFUL_GET_SNAPSHOT_TASK);
        else if (listener != null) {
            // Any other result is reported as unsuccessful, with the task's bitmap if there is a task.
            listener.onGotSnapshot(cameraId, streamer._sendSnapshotRequest == null ? null : streamer._sendSnapshotRequest.getBitmap(), CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK);
        }
    }
}
