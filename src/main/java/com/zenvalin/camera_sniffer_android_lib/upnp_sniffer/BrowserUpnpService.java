/*
 * Cling Android UPnP service that changes one thing: it supplies a BrowserUpnpConfiguration, built
 * from itself and the Wi-Fi manager, when the base service creates its configuration.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl{

@Override
public AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {

   return new BrowserUpnpConfiguration(this, wifiManager);

 }
}
