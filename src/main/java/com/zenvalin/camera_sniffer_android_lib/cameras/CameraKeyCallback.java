package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class CameraKeyCallback implements RequestCallback {
    final AxisCamera owner;

    CameraKeyCallback(AxisCamera camera) {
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
        // Each of getNode and findChild is checked before use, and a reply lacking the Camera
        // child also goes to deletion.
        if (apiResponse != null && apiResponse.getNode() != null && apiResponse.getNode().findChild("Camera") != null) {
            owner._cameraKeyFromServer = apiResponse.getNode().findChild("Camera").getChildValue("CameraKey");
            String cameraId = apiResponse.getNode().findChild("Camera").getChildValue("CameraId");
            // A bad CameraId reports the error and ends the add there.
            try {
                owner._cameraIdFromServer = Integer.parseInt(cameraId);
            } catch (NumberFormatException exception) {
                owner.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
                return;
            }
            // A key of "0" is treated like a missing key: CameraId "17" with CameraKey "0" stores
            // 17 and the "0" key, then still ends in deleteCameraUnauthorized.
            if ((owner._cameraKeyFromServer == null) || (owner._cameraKeyFromServer.equals("0"))) {
                owner.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
            } else  {
                owner.fetchCameraServerParameters();
            }
        } else {
            owner.deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }
}
