/*
 * Binds the activity's application context to BrowserUpnpService and holds the state that
 * UpnpServiceConnection fills in once the service arrives: the service, the registry listener and
 * the connected flag. Call setListener before bind. The connection copies the callback into a new
 * CameraDeviceListener when it connects, so later changes do not reach that listener. unbind
 * releases the binding and detaches the listener from the registry.
 */
package com.zenvalin.camera_sniffer_android_lib.upnp_sniffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.teleal.cling.android.AndroidUpnpService;

public class UpnpController {

    private Activity activity;
    public CameraSniffCallback listener;
    /**
     * Set and cleared by UpnpServiceConnection, not by this class.
     */
    boolean connected = false;
    /**
     * Starts true so that unbind before any bind does nothing.
     */
    private boolean unbound = true;

    /**
     * Null until the service connects and again after it disconnects.
     */
    AndroidUpnpService upnpService;
    CameraDeviceListener registryListener;

    private ServiceConnection serviceConnection = new UpnpServiceConnection(this);


    public UpnpController(Activity activity){
        this.activity = activity;
    }

    public void bind() {
        activity.getApplicationContext().bindService(
                new Intent(activity, BrowserUpnpService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );
        // Set whatever bindService returns, so unbind will still try to unbind.
        unbound = false;
    }

    public void setListener(CameraSniffCallback cb){
        listener = cb;
    }
    public void unbind() {
        // Unbinding needs a prior bind, whether or not the connection has arrived. A second call
        // does not unbind again.
        if (activity != null && serviceConnection != null && !unbound) {
            activity.getApplicationContext().unbindService(serviceConnection);
            unbound = true;
        }
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
    }

}
