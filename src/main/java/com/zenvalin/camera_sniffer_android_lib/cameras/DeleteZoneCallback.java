/*
 * Handles the reply to a zone deletion in one of two modes, chosen by camera._hasBeenZoneCreated.
 * When the flag is set, the deletion removes a zone made during a camera add that failed, as
 * AddCameraFailureCallback starts. In that mode both outcomes report wasCameraAdded with
 * ERROR_ADDING_CAMERA_DCIII and clear the flag. Otherwise wasZoneDeleted gets SUCCESSFUL_TASK or
 * ERROR_DELETING_ZONE. With no listener set, nothing is reported and the flag stays set.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class DeleteZoneCallback implements RequestCallback
{
    final CloudCamera camera;

    DeleteZoneCallback(CloudCamera camera)
    {
        this.camera = camera;
    }

    @Override
    public void onFailure()
    {
        if(camera._cloudCameraListener != null)
        {
            if(camera._hasBeenZoneCreated)
            {
                camera._cloudCameraListener.wasCameraAdded(camera, camera._cameraIdFromServer, CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
                // The flag is cleared after the report, so later zone deletions on this camera
                // take the plain wasZoneDeleted path.
                camera._hasBeenZoneCreated = false;
            }
            else
            {
                camera._cloudCameraListener.wasZoneDeleted(camera._zoneId, CameraWizardError.ERROR_DELETING_ZONE);
            }
        }
    }

    @Override
    public void onResponse(ApiResponse response)
    {
        // Any response with a non-null node counts as a successful deletion; isOk is not checked
        // here.
        if((response != null) && (response.getNode() != null))
        {
            if(camera._cloudCameraListener != null)
            {
                if(camera._hasBeenZoneCreated)
                {
                    camera._cloudCameraListener.wasCameraAdded(camera, camera._cameraIdFromServer, CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
                    camera._hasBeenZoneCreated = false;
                }
                else
                {
                    camera._cloudCameraListener.wasZoneDeleted(camera._zoneId, CameraWizardError.SUCCESSFUL_TASK);
                }
            }
        }
        else
        {
            onFailure();
        }
    }
}
