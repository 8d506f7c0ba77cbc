package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class CloudZoneCallback implements RequestCallback {
    final CloudCamera cloudCamera;

    CloudZoneCallback(CloudCamera camera) {
        cloudCamera = camera;
    }

    @Override
    public void onFailure() {
        if (cloudCamera._cloudCameraListener != null) {
            cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.getNode() != null) {
            // The child is not checked first; a missing ZoneId reaches parseInt, whose
            // NumberFormatException on null is caught below like any parse error.
            String zoneIdString = apiResponse.getNode().getChildValue("ZoneId");
            try {
                cloudCamera._zoneId = Integer.parseInt(zoneIdString);
                // The flag belongs to this camera's add chain. It is set only after the id parses.
                cloudCamera._hasBeenZoneCreated = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (cloudCamera._cloudCameraListener != null) {
                    cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
                }
                // Returning here keeps addCloudCamera from running after an error report.
                return;
            }
            // addCloudCamera runs outside the try, so an exception it throws is not turned into an
            // add error here.
            cloudCamera.addCloudCamera();
        } else {
            if (cloudCamera._cloudCameraListener != null) {
                cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
            }
        }
    }
}
