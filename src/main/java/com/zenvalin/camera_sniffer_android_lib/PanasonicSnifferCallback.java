/*
 * Adapts PanasonicSniffer events to CameraSniffer. Found devices go to addDevice for filtering and
 * deduplication, and the end of a search is reported to the listener as a sniffer start error.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.discovery.DeviceListener;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;

class PanasonicSnifferCallback implements DeviceListener {
    final CameraSniffer sniffer;

    PanasonicSnifferCallback(CameraSniffer sniffer) {
        this.sniffer = sniffer;
    }

    @Override
    public void onSearchFinished() {
        Log.d("CameraSniffer", "On error on Panasonic Sniffer");
        if (sniffer.listener != null) {
            // A null device together with ERROR_STARTING_SNIFFER is how this error reaches the
            // app's deviceFound handler.
            sniffer.listener.deviceFound(null, CameraWizardError.ERROR_STARTING_SNIFFER);
        }
    }

    @Override
    public void onDeviceFound(CameraDevice device) {
        sniffer.addDevice(device);
    }
}
