/*
 * Finishes a camera add that has already failed, reporting the error given at construction. If the
 * request this callback waits on fails, the listener gets that error at once. If it succeeds and a
 * zone was created for the camera, the zone is deleted; otherwise the listener gets the error.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class AddCameraFailureCallback implements RequestCallback
{
    final CloudCamera       camera;
    final CameraWizardError error;

    AddCameraFailureCallback(CloudCamera camera, CameraWizardError error)
    {
        this.camera = camera;
        this.error = error;
    }

    @Override
    public void onFailure()
    {
        if(camera._cloudCameraListener != null)
            camera._cloudCameraListener.wasCameraAdded(camera, camera._cameraIdFromServer, error);
    }

    @Override
    public void onResponse(ApiResponse response)
    {
        if(camera._hasBeenZoneCreated)
        {
            // No listener call is made on this path; the camera's own zone, user, session and
            // server fields supply every argument.
            camera.deleteZone(camera._zoneId, camera._userId, camera._sessionId, camera._serverIp, camera._serverHttpsPort);
        }
        else
        {
            if(camera._cloudCameraListener != null)
                camera._cloudCameraListener.wasCameraAdded(camera, camera._cameraIdFromServer, error);
        }
    }
}
