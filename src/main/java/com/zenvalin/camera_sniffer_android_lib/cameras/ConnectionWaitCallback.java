/*
 * Receives the server-info reply for the wizard's camera and starts waiting for the connection on
 * the returned address and HTTPS port. The HTTP port is ignored, and a failed lookup reports
 * ERROR_ADDING_CAMERA_DCII with id -1.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoListener;
import com.zenvalin.camera_wizard.CameraWizardError;

class ConnectionWaitCallback implements ServerInfoListener {
	final PanasonicCameraWizard device;

	ConnectionWaitCallback(PanasonicCameraWizard device) {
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
	public void onServerInfo(String serverIp, String httpsPort, String httpPort) {
		device.waitForConnection(serverIp, httpsPort);
	}
}
