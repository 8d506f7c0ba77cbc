/*
 * Receives the results of the WifiSettingsManager that was created with the first listener given
 * to a CameraWizard wifi call; all three callbacks carry a CameraWizardError.
 */
package com.zenvalin.camera_wizard;

import java.util.List;

public interface CameraWizardWifiListener {

    void retrieveWifiSettings(CameraWizardError error, List ssids, List encryptions, List bands, boolean isWirelessEnabled, CameraWizardWifiNetwork network);
    void wifiSettingsUpdated(CameraWizardError error);
    void wifiSettingsTaskCancelled(CameraWizardError error);
}
