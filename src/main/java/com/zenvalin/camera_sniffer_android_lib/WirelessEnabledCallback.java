/*
 * Handles the isWirelessEnabled reply. It stores whether the camera reported "yes"; when it did,
 * it continues with retrieveWirelessInfo, and otherwise it ends the run with a successful
 * sendResult. A missing field, a failure, or a null response while not cancelled gives
 * ERROR_RETRIEVING_WIFI_SETTINGS.
 */
package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class WirelessEnabledCallback implements RequestCallback {
    final WifiSettingsManager manager;

    WirelessEnabledCallback(WifiSettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            if(response.getNode().getChildValue("IsWirelessEnabled") != null){
                // Only the exact, case-sensitive text "yes" counts as enabled; "Yes" or "true"
                // give false.
                this.manager.wirelessEnabled = response.getNode().getChildValue("IsWirelessEnabled").toString().equals("yes");
                if (this.manager.wirelessEnabled)
                    this.manager.retrieveWirelessInfo();
                else {
                    this.manager.sendResult(CameraWizardError.SUCCESSFUL_TASK);
                }
            }
            else
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
        else{
            // A null response after cancelTask ends the chain silently with no result sent.
            if(!this.manager.cancelled)
                this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }
}
