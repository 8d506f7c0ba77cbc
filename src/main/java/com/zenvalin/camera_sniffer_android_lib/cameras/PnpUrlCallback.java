package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class PnpUrlCallback implements RequestCallback {
    final CloudCamera cloudCamera;

    PnpUrlCallback(CloudCamera camera) {
        cloudCamera = camera;
    }

    @Override
    public void onFailure() {
        if (cloudCamera._cloudCameraListener != null) {
            cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCI);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        // Only the child's presence is checked, not its value, before the chain moves on.
        if (apiResponse != null && apiResponse.getNode() != null && apiResponse.getNode().findChild("PnPURL") != null) {
            cloudCamera._pnpUrl = apiResponse.getNode().getChildValue("PnPURL");
            cloudCamera.provideZoneWhereAddCamera();
        } else {
            if (cloudCamera._cloudCameraListener != null) {
                cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCI);
            }
        }
    }
}
