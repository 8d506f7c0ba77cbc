package com.plugin.essence.cameramanager.wizard;

import android.app.Activity;

import com.plugin.essence.cameramanager.CameraManagerData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin for the Cameramanager wizard. Actions implemented in this plugin:
 * setData, startSniffer, stopSniffer, addCamera, deleteCamera,
 * getWiFiNetworks, setWiFiNetworkSettings
 */
public class CameraManagerWizardPlugin extends CordovaPlugin {

	public static final String TAG = "CameraManagerWizardPlugin";
	public static final String ACTION_SET_DATA = "setData";
	public static final String ACTION_ADD_CAMERA = "addCamera";
	public static final String ACTION_DELETE_CAMERA = "deleteCamera";
	public static final String ACTION_GET_WIFI_NETWORKS = "getWiFiNetworks";
	public static final String ACTION_STOP_SNIFFER = "stopSniffer";
	public static final String ACTION_START_SNIFFER = "startSniffer";
	public static final String ACTION_SET_WIFI_NETWORKS_SETTINGS = "setWiFiNetworkSettings";
	private Activity activity;
	private CordovaInterface cordovaInterface;
	private CameraManagerWizardAPIManager wizardAPIManager;
	private CameraManagerData cameraManagerData;
	/**
	 * Shared by all sends; each send replaces it.
	 */
	private PluginResult result;

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 *
	 * @param cordova
	 *            The context of the main Activity.
	 * @param webView
	 *            The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		activity = cordova.getActivity();
		cordovaInterface = cordova;
		wizardAPIManager = new CameraManagerWizardAPIManager(activity,
				cordovaInterface, this);
		cameraManagerData = new CameraManagerData();
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		try {
			// Stops sniffing when the app is paused, and any exception is swallowed so pausing
			// goes on. If there is no wizard yet, an error goes to the last stopSniffer callback,
			// if there is one.
			wizardAPIManager.stopSniffer();
		} catch (Exception e) {
			// Ignore exception
		}
	}

	/**
	 * Called when the activity will start interacting with the user.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
	}

	/**
	 * The final call you receive before your activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void sendPluginResult(CallbackContext callbackContext,
			Status status, String msg, boolean keepCallback) {
		result = new PluginResult(status, msg);
		sendPluginResult(callbackContext, result, keepCallback);
	}

	public void sendPluginResult(CallbackContext callbackContext,
			Status status, JSONObject msg, boolean keepCallback) {
		result = new PluginResult(status, msg);
		sendPluginResult(callbackContext, result, keepCallback);
	}

	/**
	 * Without a registered callback the result is dropped, for example a listener event for an
	 * action that was never called.
	 */
	private void sendPluginResult(CallbackContext callbackContext,
			PluginResult result, boolean keepCallback) {
		result.setKeepCallback(keepCallback);
		if (callbackContext != null)
			callbackContext.sendPluginResult(result);
	}

	public CameraManagerData getCameraManagerData() {
		return cameraManagerData;
	}

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		result = null;
		boolean validAction = true;

		// All nine keys are required. A missing key stops at that key: earlier values stay stored,
		// and the wizard is not rebuilt.
		if (action.equals(ACTION_SET_DATA)) {
			try {
				JSONObject jSon = data.getJSONObject(0);
				cameraManagerData.setAccountUsername(jSon.getString("accountUserName"));
				cameraManagerData.setAccountPassword(jSon.getString("accountPassword"));
				cameraManagerData.setCameraUsername(jSon.getString("cameraUserName"));
				cameraManagerData.setCameraPassword(jSon.getString("cameraPassword"));
				cameraManagerData.setCameraDefaultPassword(jSon.getString("cameraDefaultPassword"));
				cameraManagerData.setServerHttpsPort(jSon.getString("serverHttpsPort"));
				cameraManagerData.setServerIp(jSon.getString("serverIp"));
				cameraManagerData.setSessionId(jSon.getString("sessionId"));
				cameraManagerData.setUserId(jSon.getString("userId"));
				// Om de api na set gelijk te initialiseren
				wizardAPIManager.initWizard(); 
				sendPluginResult(callbackContext, PluginResult.Status.OK, "",
						true);
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else if (action.equals(ACTION_START_SNIFFER)
				|| action.equals(ACTION_STOP_SNIFFER)
				|| action.equals(ACTION_ADD_CAMERA)
				|| action.equals(ACTION_DELETE_CAMERA)
				|| action.equals(ACTION_GET_WIFI_NETWORKS)
				|| action.equals(ACTION_SET_WIFI_NETWORKS_SETTINGS)) {
			// Stored before dispatch, so errors raised inside the API manager and later listener
			// events reach this call's callback.
			wizardAPIManager.setCallbackContext(action, callbackContext);
			validAction = executeWizardAPIManagerAction(action, data,
					callbackContext);
		} else {
			// Invalid action
			validAction = false;
		}

		// Cordova treats false as an unknown action.
		return validAction;
	}

	/**
	 * Executes the request and returns PluginResult.
	 *
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            JSONArray of arguments for the plugin.
	 * @param callbackContext
	 *            The callbackContext used when calling back into JavaScript.
	 * @return True if the action was valid, false otherwise.
	 */
	public boolean executeWizardAPIManagerAction(final String action,
			final JSONArray data, final CallbackContext callbackContext)
			throws JSONException {
		// Every action except stopSniffer expects a JSON object as its first argument. If it is
		// missing or not an object, an error is sent and true is still returned.
		boolean validAction = true;
		
		if (action.equals(ACTION_START_SNIFFER)) {
			try {
				wizardAPIManager.startSniffer(data.getJSONObject(0));
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else if (action.equals(ACTION_STOP_SNIFFER)) {
			// Takes no argument; data is ignored.
			wizardAPIManager.stopSniffer();
		} else if (action.equals(ACTION_ADD_CAMERA)) {
			try {
				wizardAPIManager.addCamera(data.getJSONObject(0));
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else if (action.equals(ACTION_DELETE_CAMERA)) {
			try {
				wizardAPIManager.deleteCamera(data.getJSONObject(0));
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else if (action.equals(ACTION_GET_WIFI_NETWORKS)) {
			try {
				wizardAPIManager.getWiFiNetworks(data.getJSONObject(0));
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else if (action.equals(ACTION_SET_WIFI_NETWORKS_SETTINGS)) {
			try {
				wizardAPIManager.setWiFiNetworkSettings(data.getJSONObject(0));
			} catch (JSONException e) {
				sendPluginResult(callbackContext, PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
		} else {
			// Invalid action
			validAction = false;
		}
		return validAction;
	}
}
