package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

/**
 * Reports the error given at construction for both failure and response. It uses whatever cameraId
 * the camera currently holds.
 */
class CameraErrorCallback implements RequestCallback {
    final AxisCamera camera;
    final CameraWizardError error;

    CameraErrorCallback(AxisCamera camera, CameraWizardError e) {
        this.camera = camera;
        error = e;
    }

    @Override
    public void onFailure() {
        if (camera.listener != null) {
            camera.listener.wasCameraAdded(camera, camera._cameraIdFromServer, error);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        if (camera.listener != null) {
            camera.listener.wasCameraAdded(camera, camera._cameraIdFromServer, error);
        }
    }
}
