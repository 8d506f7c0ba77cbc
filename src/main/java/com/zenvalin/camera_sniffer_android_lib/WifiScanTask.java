/*
 * Reads the platform's last Wi-Fi scan results into manager.scannedNetworks, one
 * ScannedWifiNetwork per result with a non-null SSID. Security text comes from manager.securityOf
 * and the channel from manager.frequencyToChannel. When the results are not yet available, it
 * reposts itself on the handler to try again.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

class WifiScanTask implements Runnable {
    final WifiSettingsManager manager;
    final WifiManager wifiManager;
    final Handler handler;

    WifiScanTask(WifiSettingsManager manager, WifiManager wifiManager, Handler handler) {
        this.manager = manager;
        this.wifiManager = wifiManager;
        this.handler = handler;
    }

    public void run() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        //only adding named client networks
        if (scanResults == null) {
            // A null list means no results yet, so another attempt is scheduled 3000 ms later on
            // the same handler. There is no retry limit.
            handler.postDelayed(this, 3000L);
        }
        else {
            // Clears any pending retry of this task once results arrive. An empty list adds
            // nothing.
            handler.removeCallbacks(this);
            if (scanResults.size() > 0) {
                for (ScanResult result : scanResults) {
                    if (result.SSID != null) {
                        ScannedWifiNetwork scannedNetwork = new ScannedWifiNetwork(
                                this.manager,
                                result.SSID,
                                result.BSSID,
                                this.manager.securityOf(result.capabilities),
                                String.valueOf(manager.frequencyToChannel(result.frequency))
                        );
                        // Appends without clearing, so repeated runs would add duplicates.
                        // runWifiScan supplies a fresh list each time.
                        this.manager.scannedNetworks.add(scannedNetwork);
                    }
                }
            }
        }
    }
}
