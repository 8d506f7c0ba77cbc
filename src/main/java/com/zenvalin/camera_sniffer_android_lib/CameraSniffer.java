/*
 * Discovers cameras on the local network and reports each new one to a CameraWizardListener. start
 * first checks for a Wi-Fi connection, then binds a UpnpController and starts a PanasonicSniffer,
 * which a PanasonicPollThread drives with repeated "hello" sends and receives. Both sources pass
 * devices through callback objects into addDevice, which filters them, drops duplicates by MAC,
 * tidies MAC, IP and port, and notifies the listener. stop unbinds UPnP, clears the running flag
 * the poll thread checks, and closes the sniffer. foundDevices is never cleared, so a device is
 * not reported again after stop and start on the same instance.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.discovery.PanasonicSniffer;
import com.zenvalin.camera_sniffer_android_lib.upnp_sniffer.UpnpController;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;
import com.zenvalin.camera_wizard.Constants;

import java.util.HashMap;

public class CameraSniffer  {

    private UpnpController upnpController;

    PanasonicSniffer panasonicSniffer;
    /**
     * Read by PanasonicPollThread on its own thread, so volatile makes a false written by stop
     * visible to its loop.
     */
    volatile boolean running = true;
    private Thread pollThread;
    public  CameraWizardListener listener;
    private Activity activity;
    /**
     * Keyed by the normalized MAC, so "AA-BB-CC-DD-EE-FF" and "aa:bb:cc:dd:ee:ff" count as the
     * same device.
     */
    private HashMap foundDevices = new HashMap();
    /**
     * Static, so start on any instance changes the filter that addDevice applies in every
     * instance.
     */
    private static boolean dahuaOnly = false;

    public CameraSniffer(Activity activity){
        this.activity = activity;
    }



    /**
     * Both discovery callbacks funnel here. Any exception, such as a null _mac or, with the filter
     * on, a null _model, is logged and that device is dropped without a listener call.
     */
    void addDevice(CameraDevice device){
        try {
            if(!dahuaOnly || device._model.contains(Constants.DAHUA_MODEL)) {
                String clean_mac = MacAddressUtils.normalize(device._mac);
                if (!this.foundDevices.containsKey(clean_mac)) {
                    this.foundDevices.put(clean_mac, device);
                    // The stored MAC is rewritten in dashed upper-case form, e.g. "aabbccddeeff"
                    // becomes "AA-BB-CC-DD-EE-FF".
                    device._mac = MacAddressUtils.format(clean_mac);
                    if (device._port == null || device._port.isEmpty()) {
                        String remove_url_text = device._ip.replace("http://", "");
                        if (remove_url_text.contains(":")) {
                            int index_ini = remove_url_text.lastIndexOf(":");
                            String port_no = remove_url_text.substring(
                                    remove_url_text.lastIndexOf(":") + 1,
                                    remove_url_text.length()
                            );
                            String host = remove_url_text.substring(0, index_ini);
                            device._port = port_no.replace("/", "");
                            device._ip = host;
                        }
                    }
                    if (listener != null) {
                        listener.deviceFound(device, CameraWizardError.SUCCESSFUL_TASK);
                    }
                }
            }
        }
        catch (Exception e){
            Log.e("CameraSniffer", "Something wrong happened adding a camera device");
        }
    }

    private void startPanasonic(){
        this.running = true;
        // The sniffer must exist before the poll thread starts, because the thread reads
        // panasonicSniffer straight away.
        panasonicSniffer = new PanasonicSniffer(activity, "panasonic_sniffer", 10669);
        panasonicSniffer.setListener(new PanasonicSnifferCallback(this));
        pollThread = new PanasonicPollThread(this);
        pollThread.start();
    }




    private boolean isWifiConnected(){
        boolean connected = false;
        try{
            ConnectivityManager connManager = (ConnectivityManager)  activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // If getNetworkInfo returns null, the exception is caught and the method reports
            // false, i.e. no Wi-Fi.
            return mWifi.isConnected();

        }
        catch(Exception e){
            Log.e("CameraWizard", "Error when the app is check if there is WiFi connection");
            e.printStackTrace();
        }
        return connected;
    }


    /**
     *Stops the devices discovery protocols used to find the devices in LAN network
     */
    public void stop(){

        if(upnpController != null) {
            upnpController.unbind();
        }
        // The poll loop stops only after its current receive returns, not immediately.
        if(pollThread != null)
            running = false;
        if(panasonicSniffer != null)
            panasonicSniffer.close();
    }

    /**
     * Set a listener to call the cameras found in LAN network
     * @param listener
     */
    public void setListener(CameraWizardListener listener){
        this.listener = listener;
    }


    /**
     * Fires the discovery protocols to find the devices in LAN network
     * @param dahuaOnly indicates if you want to filter only the dahua cameras
     */
    public void start(boolean dahuaOnly){

        // Assigns the static filter flag, which addDevice reads for every later device.
        this.dahuaOnly = dahuaOnly;
        if(isWifiConnected()){

            upnpController = new UpnpController(activity);
            upnpController.bind();
            upnpController.setListener(new UpnpSnifferCallback(this));
            startPanasonic();
        }
        else if(this.listener != null){
            // Lack of Wi-Fi is reported through deviceFound with a null device and the NO_WIFI
            // code, and no sniffer is started.
            this.listener.deviceFound(null, CameraWizardError.NO_WIFI);
        }

    }
}
