package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

/**
 * Last step of adding a camera. Any response, whatever its content, reports success with the
 * stored cameraId. Failure reports id -1.
 */
class CameraAddedCallback implements RequestCallback {
    final AxisCamera owner;

    CameraAddedCallback(AxisCamera camera) {
        owner = camera;
    }

    @Override
    public void onFailure() {
        if (owner.listener != null) {
            owner.listener.wasCameraAdded(owner, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        if (owner.listener != null) {
            owner.listener.wasCameraAdded(owner, owner._cameraIdFromServer, CameraWizardError.SUCCESSFUL_TASK);
        }
    }
}
