/*
 * Maps a finished snapshot request for a CameraStreamerView into one CameraSnapshotListener call
 * tagged with the camera id. The bitmap is read from the view's current _sendSnapshotRequest when
 * the result arrives, not from the task that created this callback, so a newer
 * getSnapshotFromServer call changes which task's bitmap is read.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

import com.zenvalin.camerastreamerlib.streaming.ServerRequestListener;
import com.zenvalin.camerastreamerlib.streaming.ServerRequestResult;

class ViewSnapshotRequestCallback implements ServerRequestListener {

    final CameraStreamerView view;
    final CameraSnapshotListener listener;
    final String cameraId;

    ViewSnapshotRequestCallback(final CameraStreamerView view, final CameraSnapshotListener snapshotListener, String cameraId){

        this.view = view;
        this.listener = snapshotListener;
        this.cameraId = cameraId;

    }

    @Override
    public void onRequestResult(ServerRequestResult requestResult) {

        // Success needs SERVER_REQUEST_OK and a task; a null result throws here.
        if (requestResult.equals(ServerRequestResult.SERVER_REQUEST_OK) && view._sendSnapshotRequest!=null && listener != null)
            listener.onGotSnapshot(cameraId, view._sendSnapshotRequest.getBitmap(),CameraStreamerActionCode.SUCCESSFUL_GET_SNAPSHOT_TASK);
        else if (listener != null) {
            // Any other result is reported as unsuccessful, with the task's bitmap if there is a task.
            listener.onGotSnapshot(cameraId, view._sendSnapshotRequest == null ? null : view._sendSnapshotRequest.getBitmap(),CameraStreamerActionCode.UNSUCCESSFUL_GET_SNAPSHOT_TASK);
        }
    }
}
