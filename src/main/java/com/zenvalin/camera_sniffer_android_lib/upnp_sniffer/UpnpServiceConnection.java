/*
 * Connects the bound UPnP service to its UpnpController. On connect, it builds a
 * CameraDeviceListener from the controller's current callback, stores the service and processes
 * every device already in the registry. It then registers the listener for later events and starts
 * an asynchronous search. The listener is added before the search so that devices answering the
 * search reach processDevice. On disconnect, it removes the listener, clears the service and
 * notifies the callback.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;

class UpnpServiceConnection implements ServiceConnection {

    final UpnpController controller;

    UpnpServiceConnection(UpnpController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The callback is captured here. A later setListener does not change this listener.
        controller.registryListener = new CameraDeviceListener(controller.listener);
        controller.connected = true;
        // The binder from the Cling service is used directly as the service interface.
        controller.upnpService = (AndroidUpnpService) service;

        // Process all devices already known to the registry
        for (Device device : controller.upnpService.getRegistry().getDevices()) {
            controller.registryListener.processDevice(device);
        }

        // Getting ready for future device advertisements
        controller.upnpService.getRegistry().addListener(controller.registryListener);

        // Search asynchronously for all devices
        controller.upnpService.getControlPoint().search();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        controller.connected = false;
        // Relies on an earlier connect having set upnpService and registryListener.
        controller.upnpService.getRegistry().removeListener(controller.registryListener);
        controller.upnpService = null;
        // No disconnect notice is sent when no callback was set before connecting.
        if(controller.listener != null) {
            controller.listener.onDisconnected();
        }
    }

}
