package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

/**
 * Reports the error given at construction once the request ends, whether it failed or got a reply.
 * The reply body is never read.
 */
class CameraAddErrorCallback implements RequestCallback {
    final PanasonicCameraWizard camera;
    final CameraWizardError error;

    CameraAddErrorCallback(PanasonicCameraWizard camera, CameraWizardError e) {
        this.camera = camera;
        error = e;
    }

    /**
     * Failure and response are reported the same way, with whatever cameraId the camera currently
     * holds.
     */
    @Override
    public void onFailure() {
        if (camera.listener != null) {
            camera.listener.wasCameraAdded(camera, camera.cameraId, error);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        if (camera.listener != null) {
            camera.listener.wasCameraAdded(camera, camera.cameraId, error);
        }
    }
}
