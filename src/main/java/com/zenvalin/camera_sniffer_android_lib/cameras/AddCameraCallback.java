/*
 * Reports the outcome of an add-camera request to the camera's listener, if one is set. A failed
 * request gives camera id -1 with ERROR_ADDING_CAMERA_DCII, while any response counts as success.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class AddCameraCallback implements RequestCallback
{
    final CloudCamera    camera;

    AddCameraCallback(CloudCamera camera)
    {
        this.camera = camera;
    }

    @Override
    public void onFailure()
    {
        if(camera._cloudCameraListener != null)
        {
            camera._cloudCameraListener.wasCameraAdded(camera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onResponse(ApiResponse response)
    {
        // The response body is not read; the id reported comes from camera._cameraIdFromServer.
        if(camera._cloudCameraListener != null)
            camera._cloudCameraListener.wasCameraAdded(camera, camera._cameraIdFromServer, CameraWizardError.SUCCESSFUL_TASK);
    }
}
