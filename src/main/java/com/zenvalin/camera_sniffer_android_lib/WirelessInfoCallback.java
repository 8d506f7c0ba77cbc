package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

class WirelessInfoCallback implements RequestCallback {
    final WifiSettingsManager outer;

    WirelessInfoCallback(WifiSettingsManager outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure() {
        this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    /**
     * Last step of the chain. It builds currentNetwork from the camera's WirelessInfo.
     */
    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            if(response.getNode().findChild("WirelessInfo") != null) {
                this.outer.ssid = response.getNode().findChild("WirelessInfo").getChildValue("SSID");
                this.outer.band = response.getNode().findChild("WirelessInfo").getChildValue("Band");
                this.outer.encryption = response.getNode().findChild("WirelessInfo").getChildValue("Encryption");
                this.outer.currentNetwork = new CameraWizardWifiNetwork(this.outer.ssid, this.outer.band, this.outer.encryption);
                this.outer.sendResult(CameraWizardError.SUCCESSFUL_TASK);
            }
            else{
                // A missing WirelessInfo sends an error, but the lists gathered earlier go out
                // with it.
                this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
            }
        }
        else{
            if(!this.outer.cancelled)
                this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }
}
