/*
 * Reports the outcome of WifiSettingsManager.updateWifi to wifiSettingsUpdated. Any non-null
 * response counts as success without its content being read; a failure or a null response gives
 * ERROR_UPDATING_WIFI_SETTINGS. No call is made when wifiListener is null.
 */
package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class UpdateWifiCallback implements RequestCallback {
    final WifiSettingsManager manager;

    UpdateWifiCallback(WifiSettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        if(this.manager.wifiListener != null) {
            this.manager.wifiListener.wifiSettingsUpdated(CameraWizardError.ERROR_UPDATING_WIFI_SETTINGS);
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        if(response != null){
            if(this.manager.wifiListener != null) {
                this.manager.wifiListener.wifiSettingsUpdated(CameraWizardError.SUCCESSFUL_TASK);
            }
        }
        else{
            // A null response after cancelTask produces no callback at all.
            if(!this.manager.cancelled && this.manager.wifiListener != null)
                this.manager.wifiListener.wifiSettingsUpdated(CameraWizardError.ERROR_UPDATING_WIFI_SETTINGS);
        }
    }
}
