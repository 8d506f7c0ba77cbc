package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoListener;

/**
 * Waits until the cloud camera is added on the reported server. Failure reports id -1 with
 * ERROR_ADDING_CAMERA_DCII.
 */
class CloudWaitCallback implements ServerInfoListener {
    final CloudCamera cloudCamera;

    CloudWaitCallback(CloudCamera camera) {
        cloudCamera = camera;
    }

    @Override
    public void onFailure() {
        if (cloudCamera._cloudCameraListener != null) {
            cloudCamera._cloudCameraListener.wasCameraAdded(cloudCamera, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onServerInfo(String serverIp, String httpsPort, String httpPort) {
        // Only the first two values, named serverIp and httpsPort here, are passed on.
        cloudCamera.waitTillCloudCameraAdded(serverIp, httpsPort);
    }
}
