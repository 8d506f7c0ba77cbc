/*
 * Handles the getAvailableNetworks reply. Each WirelessInfo child of WirelessNetworks is added to
 * manager.wifiNetworks as a CameraWizardWifiNetwork, and the chain continues with
 * retrieveWirelessEnabled. If the camera server supplies no networks, scanWifiNetworks scans from
 * the phone instead; that happens for an empty list, a missing element or a null response. A null
 * response after cancelTask ends the chain with nothing sent. Failure reports
 * ERROR_RETRIEVING_WIFI_SETTINGS.
 */
package com.zenvalin.camera_sniffer_android_lib;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.XmlNode;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

import java.util.ArrayList;

class WirelessNetworksCallback implements RequestCallback {
    final WifiSettingsManager manager;

    WirelessNetworksCallback(WifiSettingsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        this.manager.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null){
            // findChild is called again on each access instead of being kept in a variable; a
            // missing WirelessNetworks element falls through to the local scan.
            if(response.getNode().findChild("WirelessNetworks") != null){
                if(response.getNode().findChild("WirelessNetworks").findChildren("WirelessInfo") != null) {
                    // Each WirelessInfo is appended to wifiNetworks. manager.ssid, band and
                    // encryption are overwritten each time, so afterwards they hold the last
                    // network.
                    for (XmlNode network : (ArrayList<XmlNode>) response.getNode().findChild("WirelessNetworks").findChildren("WirelessInfo")) {
                        this.manager.ssid = network.getChildValue("SSID");
                        this.manager.band = network.getChildValue("Band");
                        this.manager.encryption = network.getChildValue("Encryption");
                        this.manager.wifiNetworks.add(
                                new CameraWizardWifiNetwork(
                                        this.manager.ssid,
                                        this.manager.band,
                                        this.manager.encryption
                                )
                        );
                    }
                    // An empty list counts the same as no list, e.g. an empty WirelessNetworks
                    // element falls back to the phone's own scan.
                    if (this.manager.wifiNetworks.size() == 0) {
                        this.manager.scanWifiNetworks();
                    }
                    else this.manager.retrieveWirelessEnabled();
                }
                else{
                    this.manager.scanWifiNetworks();
                }
            }
            else {
                this.manager.scanWifiNetworks();
            }
        }
        else{
            // Unlike the other callbacks, a null response here falls back to the local scan rather
            // than reporting an error. A null response after cancelTask sends nothing and ends the
            // chain.
            if(!this.manager.cancelled)
                this.manager.scanWifiNetworks();
        }
    }
}
