/*
 * Receives each camera found by discovery, and a notice when the UPnP service disconnects.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import com.zenvalin.camera_wizard.CameraDevice;

public interface CameraSniffCallback {
     void onDeviceFound(CameraDevice device);
     void onDisconnected();

}
