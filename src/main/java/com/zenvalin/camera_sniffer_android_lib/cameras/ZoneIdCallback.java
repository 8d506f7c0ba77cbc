package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class ZoneIdCallback implements RequestCallback {
    final AxisCamera owner;

    ZoneIdCallback(AxisCamera camera) {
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
        if (apiResponse != null && apiResponse.getNode() != null) {
            // The child is not checked for presence; a null value makes parseInt throw, which is
            // caught below.
            String zoneIdString = apiResponse.getNode().getChildValue("ZoneId");
            // A missing or non-numeric ZoneId reports ERROR_ADDING_CAMERA_DCII and ends the add.
            try {
                // A value "12" sets _zoneId to 12.
                owner._zoneId = Integer.parseInt(zoneIdString);
            } catch (Exception e) {
                e.printStackTrace();
                if (owner.listener != null) {
                    owner.listener.wasCameraAdded(owner, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
                }
                return;
            }
            // addAxisPnpCamera sits outside the try, so only parsing errors become the error
            // report here.
            owner.addAxisPnpCamera();
        } else {
            if (owner.listener != null) {
                owner.listener.wasCameraAdded(owner, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
            }
        }

    }
}
