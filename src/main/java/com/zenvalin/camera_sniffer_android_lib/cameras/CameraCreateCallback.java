/*
 * Handles the server's reply to addCamera by reading CameraKey and CameraId from the Camera node,
 * storing them on the wizard, and then pushing the admin credentials to the camera. A reply
 * without a Camera node counts as a failure.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class CameraCreateCallback implements RequestCallback {
	final PanasonicCameraWizard device;
	
	CameraCreateCallback(PanasonicCameraWizard device) {
		this.device = device;
	}

	@Override
	public void onFailure() {
		if (device.listener != null) {
			device.listener.wasCameraAdded(device, -1,
					CameraWizardError.ERROR_ADDING_CAMERA_DCII);
		}
	}

	@Override
	public void onResponse(ApiResponse response) {

		if (response != null && response.getNode() != null
				&& response.getNode().findChild("Camera") != null) {
			device.cameraKey = response.getNode().findChild("Camera")
					.getChildValue("CameraKey");
			String cameraIdValue = response.getNode().findChild("Camera")
					.getChildValue("CameraId");
			try {
				// Integer.parseInt throws NumberFormatException on a null or non-numeric value. In
				// that case cameraId stays -1, so handleFailure reports directly and asks the
				// server to delete nothing.
				device.cameraId = Integer.parseInt(cameraIdValue);
			} catch (NumberFormatException e) {
				device.handleFailure(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
				return;
			}

			// cameraId is already stored at this point, so a null or "0" key makes handleFailure
			// delete the newly created camera on the server before reporting.
			if (device.cameraKey == null || device.cameraKey.equals("0")) {
				device.handleFailure(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
			} else {
				device.setAdminOnCamera();
			}
		} else {
			device.handleFailure(CameraWizardError.ERROR_ADDING_CAMERA_DCII);
		}
	}
}
