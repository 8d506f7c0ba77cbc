/*
 * Reports a camera deletion request to the camera's listener, using the id given at construction.
 * A response counts only when it and its node are non-null; isOk then chooses SUCCESSFUL_TASK or
 * ERROR_DELETING_CAMERA. Every other case goes to onFailure, which reports ERROR_DELETING_CAMERA.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class DeleteCameraCallback implements RequestCallback
{
    final CloudCamera camera;
    /**
     * The id is kept separately, so the id reported is the one whose deletion was requested,
     * whatever the camera's fields hold later.
     */
    final Integer     cameraId;

    DeleteCameraCallback(CloudCamera camera, Integer id)
    {
        this.camera = camera;
        cameraId = id;
    }

    @Override
    public void onFailure()
    {
        if(camera._cloudCameraListener != null)
            camera._cloudCameraListener.wasCameraDeleted(cameraId, CameraWizardError.ERROR_DELETING_CAMERA);
    }

    @Override
    public void onResponse(ApiResponse response)
    {
        if((response != null) && (response.getNode() != null))
        {
            if(response.isOk())
            {
                if(camera._cloudCameraListener != null)
                    camera._cloudCameraListener.wasCameraDeleted(cameraId, CameraWizardError.SUCCESSFUL_TASK);
            }
            else
            {
                if(camera._cloudCameraListener != null)
                    camera._cloudCameraListener.wasCameraDeleted(cameraId, CameraWizardError.ERROR_DELETING_CAMERA);
            }
        }
        else
        {
            onFailure();
        }
    }
}
