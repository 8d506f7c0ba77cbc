/*
 * Cling Android service configuration that keeps a reference to the BrowserUpnpService that
 * created it. The UDA 1.0 descriptor binder override only delegates to the superclass, so
 * descriptor parsing matches the default.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.binding.xml.DeviceDescriptorBinder;

class BrowserUpnpConfiguration extends AndroidUpnpServiceConfiguration {

    final BrowserUpnpService service;

    BrowserUpnpConfiguration(BrowserUpnpService service, WifiManager wifiManager) {
        super(wifiManager);
        this.service = service;
    }


    @Override
    public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
        return super.getDeviceDescriptorBinderUDA10();
    }

}
