/*
 * Fetches and updates a camera's Wi-Fi settings through a chain of HTTP requests, each started by
 * the previous step's callback. retrieveSettings asks host:port for the camera server, then
 * retrieveNetworks, retrieveWirelessEnabled and, if wireless is on, retrieveWirelessInfo query
 * that server. If no networks come back, a local Wi-Fi scan fills them in. Each path ends in
 * sendResult, which hands the accumulated bands, encryptions, networks, enabled flag and current
 * network to the listener. Callbacks write into the package-private fields, and currentRequest
 * always holds the latest request so cancelTask can shut it down. updateWifi depends on
 * cameraHost, cameraPort and encryptions set by an earlier retrieveSettings.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.zenvalin.camera_sniffer_android_lib.network.http.HttpServerRequest;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiListener;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiSettingsManager {

    public CameraWizardWifiListener wifiListener;
    private Activity activity;
    private String host;
    private String port;
    private String sessionId;
    private String userId;
    /**
     * Set true only by cancelTask when a request exists, and reset by retrieveSettings and
     * updateWifi. Each step checks it before sending, and callbacks check it to stay silent on
     * null responses.
     */
    boolean cancelled;
    private String cameraId;
    /**
     * Filled from the ServerInfo reply; null until a retrieveSettings run gets that far.
     */
    String cameraHost;
    String cameraPort;
    ArrayList scannedNetworks;
    private List bands;
    private List encryptions;
    /**
     * null until retrieveNetworks creates a list. Callbacks and the scan fallback then append to
     * it.
     */
    List wifiNetworks;
    /**
     * Scratch values that callbacks overwrite as they parse each network; after
     * WirelessInfoCallback they describe the camera's current network.
     */
    String ssid;
    String band;
    String encryption;
    boolean wirelessEnabled;
    CameraWizardWifiNetwork currentNetwork;
    /**
     * Replaced by each new request, so cancelTask can only shut down the most recent one.
     */
    private HttpServerRequest currentRequest;

    public WifiSettingsManager(Activity activity,
                               String sessionId, String userId,
                               String host, String port,
                               CameraWizardWifiListener listener){
        this.activity = activity;
        this.sessionId = sessionId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        this.ssid = "";
        this.encryption = "";
        this.band = "";
        this.wifiListener = listener;
    }

    /**
     * Sends whatever has been gathered so far, so on an error the lists may still be null, or only
     * partly filled, and currentNetwork may be null.
     */
    void sendResult(CameraWizardError error){
        if(this.wifiListener != null) {
            this.wifiListener.retrieveWifiSettings(
                    error,
                    this.bands,
                    this.encryptions,
                    this.wifiNetworks,
                    this.wirelessEnabled,
                    this.currentNetwork
            );
        }
    }

    /**
     * Maps the trimmed password length to a key type code, e.g. a 13-character password gives "5".
     * Lengths not listed fall through to the length itself, e.g. 8 gives "8".
     */
    private String keyTypeFor(String password){
        switch (password.length()){
            case 5:
                return  "4";
            case 10:
                return  "1";
            case 13:
                return  "5";
            case 16:
                return  "6";
            case 26:
                return "2";
            case 32:
                return "3";
            default:
                return String.valueOf(password.length());
        }
    }

    private void retrieveCameraServer(){
        try{
            HashMap params = new HashMap();
            params.put("user_id", userId);
            params.put("session_id", sessionId);
            params.put("camera_id", cameraId);
            // A task cancelled before this step reports ERROR_CANCELLING_WIFI_SETTINGS_TASK
            // instead of sending the request.
            if(!cancelled)
                this.currentRequest = new HttpServerRequest(
                        new ServerInfoCallback(this),
                        host,
                        port,
                        "api/camera/",
                        "getCameraServer",
                        params
                );
            else this.sendResult(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK);

        }
        catch(Exception e){
            this.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }


    final void retrieveNetworks(){
        try{
            // A fresh list each run, so WirelessNetworksCallback and scanWifiNetworks append to an
            // empty list rather than to the previous run's networks.
            this.wifiNetworks = new ArrayList();
            HashMap params = new HashMap();
            params.put("user_id", userId);
            params.put("session_id", sessionId);
            params.put("camera_id", cameraId);
            if(!this.cancelled)
                this.currentRequest = new HttpServerRequest(
                        new WirelessNetworksCallback(this),
                        this.cameraHost,
                        this.cameraPort,
                        "api/camera/",
                        "getAvailableNetworks",
                        params
                );
            else this.sendResult(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK);
        }
        catch(Exception e) {
            this.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }

    final void retrieveWirelessEnabled(){
        try{
            // Reset first so that an error or cancellation before the reply reports false.
            this.wirelessEnabled = false;
            HashMap params = new HashMap();
            params.put("user_id", userId);
            params.put("session_id", sessionId);
            params.put("camera_id", cameraId);
            if(!this.cancelled)
                this.currentRequest = new HttpServerRequest(
                        new WirelessEnabledCallback(this),
                        this.cameraHost,
                        this.cameraPort,
                        "api/camera/",
                        "isWirelessEnabled",
                        params
                );
            else this.sendResult(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK);
        }
        catch(Exception e) {
            this.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }

    /**
     * Fallback when the camera server lists no networks. If the phone is not on Wi-Fi, no scan is
     * done and wifiNetworks stays as it is; otherwise scanned networks are added. Both paths
     * continue with retrieveWirelessEnabled.
     */
    final void scanWifiNetworks(){
        //checking if the WiFi network is not connected
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isConnected()){
            retrieveWirelessEnabled();
        }
        else {
            runWifiScan();
            //convert scanned networks
            for(int i=0;i < this.scannedNetworks.size();i++){
                this.ssid = ((ScannedWifiNetwork) scannedNetworks.get(i)).ssid;
                // Scan results carry no band here, so each converted network has band "".
                this.band = "";
                this.encryption = ((ScannedWifiNetwork) scannedNetworks.get(i)).encryption;
                this.wifiNetworks.add(new CameraWizardWifiNetwork(
                                this.ssid,
                                this.band,
                                this.encryption
                        )
                );
            }
            retrieveWirelessEnabled();
        }
    }

    private void runWifiScan(){
        // Handler() binds to the calling thread's Looper, which WifiScanTask's delayed retries
        // post to.
        Handler handler = new Handler();
        this.scannedNetworks = new ArrayList();
        /*Task that monitors when is ready to scan*/
        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        //READ CURRENT SSID
        WifiInfo mWifi = wifiManager.getConnectionInfo();
        mWifi.getSSID();
        // The first attempt runs synchronously on this thread; only retries go through the
        // handler.
        new WifiScanTask(this, wifiManager, handler).run();
    }

    /**
     * Maps a 2.4 GHz frequency in MHz to its channel, rounding up to the next channel, e.g. 2437
     * gives 6 and 2440 gives 7. Anything above 2484, including 5 GHz values such as 5180, gives
     * 14; anything below 2412 gives 1.
     */
    public int frequencyToChannel(int freq) {
        if (freq == 2412) return 1 ;
        if (2412 < freq && freq <= 2417) return 2;
        if (2417 < freq && freq <= 2422) return 3;
        if (2422 < freq && freq <= 2427) return 4;
        if (2427 < freq && freq <= 2432) return 5;
        if (2432 < freq && freq <= 2437) return 6;
        if (2437 < freq && freq <= 2442) return 7;
        if (2442 < freq && freq <= 2447) return 8;
        if (2447 < freq && freq <= 2452) return 9;
        if (2452 < freq && freq <= 2457) return 10;
        if (2457 < freq && freq <= 2462) return 11;
        if (2462 < freq && freq <= 2467) return 12;
        if (2467 < freq && freq <= 2472) return 13;
        if (2472 < freq && freq <= 2484) return 14;
        if (freq > 2484) {
            return 14;
        }
        else return 1;
    }

    public void retrieveWirelessInfo(){
        try{
            HashMap params = new HashMap();
            params.put("user_id", userId);
            params.put("session_id", sessionId);
            params.put("camera_id", cameraId);
            if(!cancelled)
                this.currentRequest = new HttpServerRequest(
                        new WirelessInfoCallback(this),
                        this.cameraHost,
                        this.cameraPort,
                        "api/camera/",
                        "getWirelessInfo",
                        params
                );
            else this.sendResult(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK);
        }
        catch(Exception e){
            this.sendResult(CameraWizardError.ERROR_RETRIEVING_WIFI_SETTINGS);
        }
    }

    /**
     * Obtain all the information related to WiFi network
     * @param cameraId Camera unique id
     */
    public void retrieveSettings(String cameraId){
        // Cleared first so that a cancel from an earlier run does not stop this one.
        this.cancelled = false;
        this.cameraId = cameraId;
        //Constant BANDS
        this.bands = new ArrayList();
        this.bands.add("B");
        this.bands.add("Bgn");
        this.bands.add("G");

        // Order matters: updateWifi treats index 0, "None", as no encryption and then sends no
        // password.
        this.encryptions = new ArrayList();
        this.encryptions.add("None");
        this.encryptions.add("WEP");
        this.encryptions.add("WPA");
        this.encryptions.add("WPA2");
        this.wifiNetworks = null;
        this.wirelessEnabled = false;
        this.currentNetwork = null;
        this.retrieveCameraServer();
    }

    /**
     * Updates the WiFi network information in LAN device
     * @param cameraId Camera unique id
     */
    public void updateWifi(String cameraId, String ssid, String band, String encryption, String password){
        try{
            this.cancelled = false;
            this.cameraId = cameraId;
            HashMap params = new HashMap();
            params.put("user_id", userId);
            params.put("session_id", sessionId);
            params.put("camera_id", this.cameraId);
            params.put("ssid", ssid.trim());
            params.put("band", band.trim());
            params.put("encryption", encryption.trim());
            // Throws if retrieveSettings was never called, because encryptions is still null. The
            // catch then reports ERROR_UPDATING_WIFI_SETTINGS. The comparison uses the untrimmed
            // encryption.
            if(!encryption.equals(this.encryptions.get(0)))
                params.put("password", password);
            // key_type is sent even when the password is omitted; a null password throws here and
            // the catch reports the update error.
            params.put("key_type", keyTypeFor(password.trim()));
            this.currentRequest = new HttpServerRequest(
                    new UpdateWifiCallback(this),
                    this.cameraHost,
                    this.cameraPort,
                    "api/camera/",
                    "enableWirelessFunctionality",
                    params,
                    300000
            );
        }
        catch(Exception e){
            if(this.wifiListener != null) {
                this.wifiListener.wifiSettingsUpdated(CameraWizardError.ERROR_UPDATING_WIFI_SETTINGS);
            }
        }
    }


    /**
     * Checks "WPA2" before "WPA" because "WPA2" contains "WPA", e.g.
     * "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives "WPA2". Plain "[ESS]" gives "None", and a string
     * matching none of the four gives "WPA2".
     */
    public String securityOf(String capabilities){
        if (capabilities.contains("WPA2"))
            return "WPA2";
        else if (capabilities.contains("WPA"))
            return "WPA";
        else if (capabilities.contains("WEP"))
            return "WEP";
        else if (capabilities.contains("ESS"))
            return "None";
        else return "WPA2";
    }

    /**
     * Do a try to cancel all the WiFi settings process.
     * It does not garranty the process will be cancelled.
     */
    public void cancelTask(){
        // Reset first, so cancelled ends up true only when there is a request to shut down. The
        // listener is told whether that was the case.
        this.cancelled = false;
        if(this.currentRequest != null) {
            this.cancelled = true;
            this.currentRequest.shutdown();
            if(this.wifiListener != null) {
                this.wifiListener.wifiSettingsTaskCancelled(CameraWizardError.SUCCESSFUL_TASK);
            }
        }
        else {
            if(this.wifiListener != null) {
                this.wifiListener.wifiSettingsTaskCancelled(CameraWizardError.ERROR_CANCELLING_WIFI_SETTINGS_TASK);
            }
        }
    }

}
