/*
 * Callbacks for discovery: onDeviceFound receives a found CameraDevice, and onSearchFinished
 * signals that a search ended.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import com.zenvalin.camera_wizard.CameraDevice;

public interface DeviceListener {
    public void onSearchFinished();
    public void onDeviceFound(CameraDevice device);
}
