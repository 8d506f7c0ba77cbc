package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class WirelessEnabledCallback implements RequestCallback {
    final WifiSettingsManager outer;

    WirelessEnabledCallback(WifiSettingsManager outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure() {
        this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            if(response.getNode().getChildValue("IsWirelessEnabled") != null){
                // Only the exact value "yes" counts as enabled.
                this.outer.wirelessEnabled = response.getNode().getChildValue("IsWirelessEnabled").toString().equals("yes");
                // When wireless is disabled, the chain ends with SUCCESSFUL_TASK and
                // currentNetwork stays null.
                if (this.outer.wirelessEnabled)
                    this.outer.retrieveWirelessInfo();
                else {
                    this.outer.sendResult(CameraWizardError.SUCCESSFUL_TASK);
                }
            }
            else
                this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
        else{
            if(!this.outer.cancelled)
                this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }
}
