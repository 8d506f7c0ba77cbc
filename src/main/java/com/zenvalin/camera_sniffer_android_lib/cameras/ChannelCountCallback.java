package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class ChannelCountCallback implements RequestCallback {
    final CloudCamera cloudCamera;

    ChannelCountCallback(CloudCamera camera) {
        cloudCamera = camera;
    }

    @Override
    public void onFailure() {
        if (cloudCamera._cloudCameraListener != null) {
            cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DC);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        // The child's presence is checked with findChild, then its value is read with
        // getChildValue on the node; "2" sets _numChannels to 2.
        if (apiResponse != null && apiResponse.getNode() != null && apiResponse.getNode().findChild("NrOfChannels") != null) {
            String nrOfChannels = apiResponse.getNode().getChildValue("NrOfChannels");
            try {
                cloudCamera._numChannels = Integer.parseInt(nrOfChannels);
                // getPnPUrl runs inside the try, so a NumberFormatException thrown from it is also
                // reported as an add error.
                cloudCamera.getPnPUrl();
            } catch (NumberFormatException exception) {
                if (cloudCamera._cloudCameraListener != null) {
                    cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DC);
                }
            }
        } else {
            if (cloudCamera._cloudCameraListener != null) {
                cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DC);
            }
        }
    }
}
