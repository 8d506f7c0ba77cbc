package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class CloudCameraKeyCallback implements RequestCallback {
    final CloudCamera cloudCamera;

    CloudCameraKeyCallback(CloudCamera camera) {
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
        if (apiResponse != null && apiResponse.getNode() != null && apiResponse.getNode().findChild("Camera") != null) {
            // The key is stored before it is validated, so a rejected key stays on the camera.
            cloudCamera._cameraKeyFromServer = apiResponse.getNode().findChild("Camera").getChildValue("CameraKey");
            String CameraId = apiResponse.getNode().findChild("Camera").getChildValue("CameraId");
            try {
                // A bad CameraId starts deletion and ends the add there.
                cloudCamera._cameraIdFromServer = Integer.parseInt(CameraId);
            } catch (NumberFormatException exception) {
                cloudCamera.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
                return;
            }
            // CameraId "5" with CameraKey "0" leaves _cameraIdFromServer at 5 but still ends in
            // deleteCameraUnauthorized.
            if ((cloudCamera._cameraKeyFromServer == null) || (cloudCamera._cameraKeyFromServer.equals("0"))) {
                cloudCamera.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
            } else  {
                cloudCamera.setPnPSettingsOnCloudCamera();
            }
        } else {
            cloudCamera.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }
}
