/*
 * Handles the getWirelessInfo reply, the last step when wireless is enabled. It reads SSID, Band
 * and Encryption from the WirelessInfo element into the manager, builds currentNetwork from them
 * and sends a successful result. A missing element or a failure gives
 * ERROR_RETRIEVING_WIFI_SETTINGS, as does a null response unless the task was cancelled.
 */
package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

class WirelessInfoCallback implements RequestCallback {
    final WifiSettingsManager manager;

    WirelessInfoCallback(WifiSettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            if(response.getNode().findChild("WirelessInfo") != null) {
                // Also overwrites the ssid, band and encryption left by WirelessNetworksCallback,
                // so afterwards they describe the camera's current network.
                this.manager.ssid = response.getNode().findChild("WirelessInfo").getChildValue("SSID");
                this.manager.band = response.getNode().findChild("WirelessInfo").getChildValue("Band");
                this.manager.encryption = response.getNode().findChild("WirelessInfo").getChildValue("Encryption");
                this.manager.currentNetwork = new CameraWizardWifiNetwork(this.manager.ssid, this.manager.band, this.manager.encryption);
                this.manager.sendResult(CameraWizardError.SUCCESSFUL_TASK);
            }
            else{
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
            }
        }
        else{
            // A null response after cancelTask ends the chain silently, leaving currentNetwork
            // null.
            if(!this.manager.cancelled)
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }
}
