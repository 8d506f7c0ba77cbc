/*
 * Handles the reply to the PnP URL request, the step after the channel count. When the response
 * node has a PnPURL child, its value is stored unchecked in _pnpUrl and ensureZoneThenAddCamera
 * continues the chain. A failed request or a missing response, node or child reports id -1 with
 * ERROR_ADDING_CAMERA_DCI instead.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class PanasonicPnpUrlCallback implements RequestCallback {
	final PanasonicCameraWizard device;
	
	PanasonicPnpUrlCallback(PanasonicCameraWizard device) {
		this.device = device;
	}

	@Override
	public void onFailure() {
		if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DCI);
		}
	}

	@Override
	public void onResponse(ApiResponse response) {
		if(response != null && response.getNode() != null && response.getNode().findChild("PnPURL") != null ) {
			device._pnpUrl = response.getNode().getChildValue("PnPURL");

			device.ensureZoneThenAddCamera();
		} else if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DCI);
		}
	}
}
