/*
 * Handles the reply to the channel-count request in the PanasonicCameraWizard add chain. When the
 * response has a node with an NrOfChannels child that parses as an integer, that value goes into
 * the device's _numChannels and requestPnpUrl starts the next request. A failed request, a missing
 * response, node or child, or a value that is not an integer ends the add instead, reporting
 * camera id -1 with ERROR_ADDING_CAMERA_DC to the listener if one is set.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class PanasonicChannelCountCallback implements RequestCallback {
	
	final PanasonicCameraWizard device;
	
	PanasonicChannelCountCallback(PanasonicCameraWizard device) {
		this.device = device;
	}

	@Override
	public void onFailure() {
		if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DC);
		}
	}

	@Override
	public void onResponse(ApiResponse response) {
		if(response != null && response.getNode() != null && response.getNode().findChild("NrOfChannels") != null ) {
			try {
				device._numChannels = Integer.parseInt(response.getNode().getChildValue("NrOfChannels"));
				
				device.requestPnpUrl();
			} catch (NumberFormatException e) {
				if (device.listener != null) {
					device.listener
							.wasCameraAdded(device, -1,
									CameraWizardError.ERROR_ADDING_CAMERA_DC);
				}
			}
		} else if (device.listener != null) {
			device.listener
					.wasCameraAdded(device, -1,
							CameraWizardError.ERROR_ADDING_CAMERA_DC);
		}
	}

}
