/*
 * Callback for a server request made for the camera wizard it holds. A reply of any content is
 * reported to the listener as SUCCESSFUL_TASK, and a failed request as ERROR_ADDING_CAMERA_DCII
 * with id -1.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class CameraSuccessCallback implements RequestCallback {

    final PanasonicCameraWizard camera;

    CameraSuccessCallback(PanasonicCameraWizard camera) {
        this.camera = camera;
    }

    /**
     *************************************************************************************
     *                               CALLBACK METHODS                                    *
     *************************************************************************************
     */

    @Override
    public void onFailure() {

        if (camera.listener != null) {
            camera.listener.wasCameraAdded(camera,-1,CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onResponse(ApiResponse response){
        if (camera.listener != null) {
            // cameraId is read when the reply arrives, so it reports whatever value the wizard
            // holds at that moment.
            camera.listener.wasCameraAdded(camera, camera.cameraId, CameraWizardError.SUCCESSFUL_TASK);
        }
    }
}
