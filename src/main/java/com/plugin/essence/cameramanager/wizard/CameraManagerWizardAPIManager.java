/*
 * Sits between the Cordova plugin and the camera wizard library. It builds a CameraWizard from the
 * account data the plugin holds, turns each wizard action into a call on that wizard, and keeps
 * the per-action callback contexts the listeners use to answer JavaScript. Devices found while
 * sniffing are collected here, and the name and zone given for a new camera are held until the
 * listener chain reaches the final add step. When no wizard exists or the requested device is
 * unknown, the error result is sent from here, with its callback kept open.
 */
package com.plugin.essence.cameramanager.wizard;

import android.app.Activity;

import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizard;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * De plugin mag nooit direct de Api aanspreken. Deze wrapper zorgt voor de boodschap tussen
 * die twee als de Api meerdere keren moet geinitialisseerd worden terwijl de plugin maar 1x geinitialisseerd werd.
 */
public class CameraManagerWizardAPIManager {
	
	/**
	 * One callback context per action name. A later registration of the same action replaces the
	 * earlier one, so results go to the most recent JavaScript call for that action.
	 */
	private Hashtable<String, CallbackContext> callbackContextHash;
	private CameraWizard cameraWizard;
	private CameraManagerWizardPlugin cameraManagerWizardPlugin;
	private Activity activity;
	private CordovaInterface cordovaInterface;
	/**
	 * Filled through onDeviceFound during a sniff and searched by MAC in addCamera. It is cleared
	 * at each startSniffer.
	 */
	private ArrayList<CameraDevice> tempFoundDevices;
	private String tempCameraName;
	private String tempZoneName;
	
	public CameraManagerWizardAPIManager(Activity activity, CordovaInterface cordovaInterface,
			CameraManagerWizardPlugin cameraManagerWizardPlugin)
	{
		this.activity = activity;
		this.cordovaInterface = cordovaInterface;
		this.cameraManagerWizardPlugin = cameraManagerWizardPlugin;
		callbackContextHash = new Hashtable<String, CallbackContext>();
		tempFoundDevices = new ArrayList<CameraDevice>();
	}
	
	/**
	 * Reads the user id, session id, server IP and HTTPS port from the plugin's data, so it must
	 * run after setData has filled them. Each call replaces the wizard reference with a new wizard
	 * that has a new listener.
	 */
	public void initWizard()
	{
		String userId = cameraManagerWizardPlugin.getCameraManagerData().getUserId();
		String sessionId = cameraManagerWizardPlugin.getCameraManagerData().getSessionId();
		String serverIp = cameraManagerWizardPlugin.getCameraManagerData().getServerIp();
		String serverHttpsPort = cameraManagerWizardPlugin.getCameraManagerData().getServerHttpsPort();
		cameraWizard = new CameraWizard(activity,new CameraManagerWizardListener(cameraManagerWizardPlugin, this), userId, sessionId, serverIp, serverHttpsPort);
	}
	
	/**
	 * @return the callback context registered for the action
	 */
	public CallbackContext getCallbackContext(String action) {
		return callbackContextHash.get(action);
	}
	
	public void setCallbackContext(String action, CallbackContext callbackContext) {
		callbackContextHash.put(action, callbackContext);
	}

	public void initTempCamerasInfo()
	{
		tempCameraName = "";
		tempZoneName = "";
		tempFoundDevices.clear();
	}
	
	public void onDeviceFound(CameraDevice cameraDevice)
	{
		tempFoundDevices.add(cameraDevice);
	}
	
	public CameraWizard getCameraWizard()
	{
		return cameraWizard;
	}
	
	public String getTempCameraName()
	{
		return tempCameraName;
	}
	
	public String getTempZoneName()
	{
		return tempZoneName;
	}
	
	/**
	 * Rebuilds the wizard so each sniff uses the current account data. Found devices and sniff
	 * errors then reach JavaScript through the listener, on the startSniffer callback.
	 */
	public void startSniffer(JSONObject data)
	{
		initTempCamerasInfo();
		cameraWizard = null;
		initWizard();
		if(cameraWizard != null)
		{
			// Stays true when cloudCameraFilter is missing or not a boolean, because the
			// JSONException is ignored.
			boolean cloudFilter = true;
			try
			{
				cloudFilter = data.getBoolean("cloudCameraFilter");
			}
			catch(JSONException e)
			{
			}
			try
			{
				cameraWizard.startSniffer(cloudFilter);
			}
			catch(Exception e)
			{
				cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("startSniffer"), Status.ERROR, "exception: "+e.getMessage(), true);
			}
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("startSniffer"), Status.ERROR, "exception", true);
		}
	}
	
	public void stopSniffer()
	{
		if(cameraWizard != null)
		{
			try
			{
				cameraWizard.stopSniffer();
			}
			catch(Exception e)
			{
				cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("stopSniffer"), Status.ERROR, "exception: "+e.getMessage(), true);
			}
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("stopSniffer"), Status.ERROR, "exception", true);
		}
	}
	
	/**
	 * Finds the device by MAC among those from the last sniff and, if it is there, starts the
	 * credential chain with hasDefaultCameraCredentials. The listener carries that chain on and
	 * sends the final OK or ERROR to the addCamera callback.
	 */
	public void addCamera(JSONObject data)
	{
		if(cameraWizard != null)
		{
			CameraDevice cameraDevice = null;
			for(CameraDevice device : tempFoundDevices)
			{
				String mac = "";
				try
				{
					// The key is read again for each device. If it is missing, mac stays empty, so
					// only a device with an empty MAC could match.
					mac = data.getString("mac");
				}
				catch(JSONException e)
				{
				}
				if(device._mac.equalsIgnoreCase(mac))
				{
					cameraDevice = device;
					break;
				}
			}
			if(cameraDevice != null)
			{
				tempCameraName = "";
				tempZoneName = "";
				// If name is missing, zoneName is not read either and both stay empty. If only
				// zoneName is missing, the name is kept.
				try
				{
					tempCameraName = data.getString("name");
					tempZoneName = data.getString("zoneName");
				}
				catch(JSONException e)
				{
				}
				cameraWizard.hasDefaultCameraCredentials(cameraDevice);
			}
			else
			{
				cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("addCamera"), Status.ERROR, "exception", true);
			}
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("addCamera"), Status.ERROR, "exception", true);
		}
	}
	
	public void deleteCamera(JSONObject data)
	{
		if(cameraWizard != null)
		{
			// A missing cameraId keeps -1 and skips reading the password, so the wizard gets -1
			// and null. The outcome arrives in the listener's wasCameraDeleted.
			int cameraId = -1;
			String password = null;
			try
			{
				cameraId = data.getInt("cameraId");
				password = cameraManagerWizardPlugin.getCameraManagerData().getAccountPassword();
			}
			catch(JSONException e)
			{
			}
			cameraWizard.deleteCamera(cameraId, password);
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("deleteCamera"), Status.ERROR, "exception", true);
		}
	}
	
	public void getWiFiNetworks(JSONObject data)
	{
		initWizard();
		if(cameraWizard != null)
		{
			String mac = "";
			try
			{
				// The value under cameraId is what gets passed as the mac argument. Answers go to
				// a new Wi-Fi listener rather than the wizard's own listener.
				mac = data.getString("cameraId");
			}
			catch(JSONException e)
			{
			}
			cameraWizard.getWifiSettings(mac, new CameraManagerWizardWifiListener(cameraManagerWizardPlugin, this));
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("getWiFiNetworks"), Status.ERROR, "exception", true);
		}
	}
	
	public void setWiFiNetworkSettings(JSONObject data)
	{
		if(cameraWizard != null)
		{
			String mac = "";
			String ssid = "";
			String band = "";
			String encryption = "";
			String password = "";
			// A missing key stops reading at that point. That field and every later one stay empty
			// strings, while earlier fields keep their values.
			try
			{
				mac = data.getString("cameraId");
				ssid = data.getString("ssidSelected");
				band = data.getString("networkBandSelected");
				encryption = data.getString("encryptionSelected");
				password = data.getString("password");
			}
			catch(JSONException e)
			{
			}
			cameraWizard.setWifiSettings(mac, ssid, band, encryption, password, new CameraManagerWizardWifiListener(cameraManagerWizardPlugin, this));
		}
		else
		{
			cameraManagerWizardPlugin.sendPluginResult(getCallbackContext("setWiFiNetworkSettings"), Status.ERROR, "exception", true);
		}
	}
}
