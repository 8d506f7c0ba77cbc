/*
 * Handles the reply to the waitForCameratoConnect request made by waitForConnection. A failed
 * request reports ERROR_ADDING_CAMERA_DCII with id -1. Any reply, whose content is never read,
 * completes the add for newer models, while legacy models first have their camera details sent.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class CameraConnectedCallback implements RequestCallback {
	
	final PanasonicCameraWizard device;
	
	CameraConnectedCallback(PanasonicCameraWizard device) {
		this.device = device;
	}

	@Override
	public void onFailure() {
		if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DCII);
		}
	}

	@Override
	public void onResponse(ApiResponse response) {
		if(device.isLegacyModel()) {
			device.applyCameraDetails();
		} else if(device.listener != null) {
			device.listener.wasCameraAdded(device, device.cameraId, CameraWizardError.SUCCESSFUL_TASK);
		}		
	}
}
