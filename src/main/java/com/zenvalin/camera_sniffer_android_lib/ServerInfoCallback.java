/*
 * Handles the getCameraServer reply, the first step of WifiSettingsManager.retrieveSettings. On
 * success it stores the camera server's GlobalIp and HttpsPort in the manager and continues with
 * retrieveNetworks, which sends its request to that host and port. Otherwise it reports
 * ERROR_RETRIEVING_WIFI_SETTINGS.
 */
package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class ServerInfoCallback implements RequestCallback {
    final WifiSettingsManager manager;

    ServerInfoCallback(WifiSettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null) {
            if(response.getNode().findChild("ServerInfo") != null){
                // cameraHost and cameraPort must be set before retrieveNetworks, which sends its
                // request to them. Later calls, including updateWifi, use them as well.
                this.manager.cameraHost = response.getNode().findChild("ServerInfo").getChildValue("GlobalIp");
                this.manager.cameraPort = response.getNode().findChild("ServerInfo").getChildValue("HttpsPort");

                this.manager.retrieveNetworks();
            }
            else{
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
            }
        }
        else{
            // A null response after cancelTask is expected, so the error report is suppressed in
            // that case.
            if(!this.manager.cancelled)
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }
}
