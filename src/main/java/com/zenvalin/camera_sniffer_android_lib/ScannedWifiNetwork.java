package com.zenvalin.camera_sniffer_android_lib;

public class ScannedWifiNetwork {

    final WifiSettingsManager manager;
    public String encryption;
    public String channel;
    public String ssid;
    public String bssid;

    public ScannedWifiNetwork(
            WifiSettingsManager manager,
            String ssid,
            String bssid,
            String encryption,
            String channel) {
        this.manager = manager;
        this.encryption = encryption;
        // channel holds the channel number as a string, such as "6", not a band name.
        this.channel = channel;
        this.ssid = ssid;
        this.bssid = bssid;
    }

}
