package com.zenvalin.camera_sniffer_android_lib.cameras;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoListener;

class CredentialsCallback implements ServerInfoListener {
    final AxisCamera owner;

    CredentialsCallback(AxisCamera camera) {
        owner = camera;
    }

    @Override
    public void onFailure() {
        if (owner.listener != null) {
            owner.listener.wasCameraAdded(owner, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCII);
        }
    }

    @Override
    public void onServerInfo(String serverIp, String httpsPort, String httpPort) {
        // The third value, httpPort, is not used.
        owner.waitTillCameraConnected(serverIp, httpsPort);
    }
}
