/*
 * Mutable holder for one wifi network's SSID, band and encryption, used as the network argument of
 * retrieveWifiSettings. Values are stored as given without checks, so any of them may be null.
 */
package com.zenvalin.camera_wizard;

public class CameraWizardWifiNetwork {
    private String _ssid;
    private String _band;
    private String _encryption;

    /**
     * The order here is ssid, band, encryption. This differs from updateWifi, which takes ssid,
     * passphrase, encryption, band, so check the positions when converting between them.
     */
    public CameraWizardWifiNetwork(String ssid, String band, String encryption) {
        this._ssid = ssid;
        this._band = band;
        this._encryption = encryption;
    }

    public String getBand() {
        return this._band;
    }
    public String getEncryption() {
        return this._encryption;
    }
    public String getSsid() {
        return this._ssid;
    }

    public void setBand(String band) {
        this._band = band;
    }
    public void setEncryption(String encryption) {
        this._encryption = encryption;
    }
    public void setSsid(String ssid) {
        this._ssid = ssid;
    }
}
