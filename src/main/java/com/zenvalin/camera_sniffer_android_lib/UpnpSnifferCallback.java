/*
 * Adapts UpnpController events to CameraSniffer: devices go to addDevice, and a disconnect is
 * reported as a sniffer start error.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.upnp_sniffer.CameraSniffCallback;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;

class UpnpSnifferCallback implements CameraSniffCallback {
    final CameraSniffer sniffer;

    UpnpSnifferCallback(CameraSniffer sniffer) {
        this.sniffer = sniffer;
    }

    @Override
    public void onDisconnected() {
        Log.d("CameraSniffer", "Error initiate PnPSniffer");
        if (sniffer.listener != null) {
            // As in the Panasonic callback, a null device signals the error through deviceFound.
            sniffer.listener.deviceFound(null, CameraWizardError.ERROR_STARTING_SNIFFER);
        }
    }

    @Override
    public void onDeviceFound(CameraDevice device) {
        sniffer.addDevice(device);
    }
}
