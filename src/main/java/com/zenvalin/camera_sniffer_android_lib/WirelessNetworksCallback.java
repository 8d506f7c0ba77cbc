package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.XmlNode;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

import java.util.ArrayList;

/**
 * A missing node, an empty list or a null response leads to the phone-side scan instead of an
 * error. Only onFailure ends the chain here.
 */
class WirelessNetworksCallback implements RequestCallback {
    final WifiSettingsManager outer;

    WirelessNetworksCallback(WifiSettingsManager outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure() {
        this.outer.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            if(response.getNode().findChild("WirelessNetworks") != null){
                if(response.getNode().findChild("WirelessNetworks").findChildren("WirelessInfo") != null) {
                    // Each WirelessInfo is appended to wifiNetworks. outer.ssid, band and
                    // encryption are overwritten each time, so afterwards they hold the last
                    // network.
                    for (XmlNode network : (ArrayList<XmlNode>) response.getNode().findChild("WirelessNetworks").findChildren("WirelessInfo")) {
                        this.outer.ssid = network.getChildValue("SSID");
                        this.outer.band = network.getChildValue("Band");
                        this.outer.encryption = network.getChildValue("Encryption");
                        this.outer.wifiNetworks.add(
                                new CameraWizardWifiNetwork(
                                        this.outer.ssid,
                                        this.outer.band,
                                        this.outer.encryption
                                )
                        );
                    }
                    // Only a list that is still empty triggers the phone scan. Otherwise the scan
                    // is skipped.
                    if (this.outer.wifiNetworks.size() == 0) {
                        this.outer.scanWifiNetworks();
                    }
                    else this.outer.retrieveWirelessEnabled();
                }
                else{
                    this.outer.scanWifiNetworks();
                }
            }
            else {
                this.outer.scanWifiNetworks();
            }
        }
        else{
            if(!this.outer.cancelled)
                this.outer.scanWifiNetworks();
        }
    }
}
