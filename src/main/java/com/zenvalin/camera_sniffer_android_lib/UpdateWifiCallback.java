package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_wizard.CameraWizardError;

class UpdateWifiCallback implements RequestCallback {
    final WifiSettingsManager outer;

    UpdateWifiCallback(WifiSettingsManager outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure() {
        if(this.outer.wifiListener != null) {
            this.outer.wifiListener.wifiSettingsUpdated(CameraWizardError.ERROR_UPDATING_WIFI_SETTINGS);
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        // Any non-null response counts as success; its content is not checked.
        if(response != null){
            if(this.outer.wifiListener != null) {
                this.outer.wifiListener.wifiSettingsUpdated(CameraWizardError.SUCCESSFUL_TASK);
            }
        }
        else{
            if(!this.outer.cancelled && this.outer.wifiListener != null)
                this.outer.wifiListener.wifiSettingsUpdated(CameraWizardError.ERROR_UPDATING_WIFI_SETTINGS);
        }
    }
}
