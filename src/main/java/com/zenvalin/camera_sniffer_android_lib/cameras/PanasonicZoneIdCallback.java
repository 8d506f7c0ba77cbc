/*
 * Handles the reply that carries the zone id, the step before addCameraToServer. The ZoneId value
 * is parsed into _zoneId and, only when that succeeds, the camera is added to the server. The
 * parse catches any exception, so a null or non-numeric value, a failed request and a missing
 * response or node all report id -1 with ERROR_ADDING_CAMERA_DCII.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class PanasonicZoneIdCallback implements RequestCallback {
	final PanasonicCameraWizard device;
	
	PanasonicZoneIdCallback(PanasonicCameraWizard device) {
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
		if(response != null && response.getNode() != null) {
			String responseValue = response.getNode().getChildValue("ZoneId");
			
			try {
				device._zoneId = Integer.parseInt(responseValue);
			} catch (Exception e1) {
				e1.printStackTrace();
				if(device.listener != null){
					device.listener.wasCameraAdded(device, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
				}
				// Returning here keeps addCameraToServer from running with whatever _zoneId held
				// before.
				return;
			}
			
			device.addCameraToServer();
		} else if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DCII);
		}
	}
}
