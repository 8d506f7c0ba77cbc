/*
 * Turns the camera wizard's Wi-Fi callbacks into Cordova plugin results. retrieveWifiSettings
 * builds a JSON object from the supported bands, the encryption types, the available networks, the
 * wireless flag and the current network. It sends that object to the callback context stored under
 * "getWiFiNetworks". wifiSettingsUpdated reports to the context stored under
 * "setWiFiNetworkSettings". For any status other than SUCCESSFUL_TASK, both methods send an ERROR
 * result carrying the status code and description.
 */
package com.plugin.essence.cameramanager.wizard;

import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardWifiListener;
import com.zenvalin.camera_wizard.CameraWizardWifiNetwork;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraManagerWizardWifiListener implements CameraWizardWifiListener {

	/**
	 * Every result from this listener is sent through this plugin.
	 */
	private CameraManagerWizardPlugin cameraManagerWizardPlugin;
	/**
	 * Supplies the callback contexts by action name, so the keys used here must match the ones the
	 * API manager stores them under.
	 */
	private CameraManagerWizardAPIManager wizardAPIManager;

	public CameraManagerWizardWifiListener(
			CameraManagerWizardPlugin cameraManagerWizardPlugin,
			CameraManagerWizardAPIManager wizardAPIManager) {
		this.cameraManagerWizardPlugin = cameraManagerWizardPlugin;
		this.wizardAPIManager = wizardAPIManager;
	}

	@Override
	public void retrieveWifiSettings(CameraWizardError statusCode,
			List defaultNetworkBandList, List defaultNetworkEncryptionList,
			List availableWifiNetworks, boolean isWirelessEnabledOnCamera,
			CameraWizardWifiNetwork currentNetwork) {
		JSONObject jsonObject = new JSONObject();

		switch (statusCode) {
		case SUCCESSFUL_TASK:

			try {

				// Each input is optional. A null list leaves its key out of the JSON, while an
				// empty list gives an empty array.
				if (defaultNetworkBandList != null) {

					JSONArray defaultNetworkBandListJsonArray = new JSONArray();

					for (int i = 0; i < defaultNetworkBandList.size(); i++) {

						// The list is raw, so each element must be a String, or the cast throws a
						// ClassCastException, which the JSONException handler does not catch.
						String band = (String) defaultNetworkBandList.get(i);

						defaultNetworkBandListJsonArray.put(band);
					}

					jsonObject.put("defaultNetworkBandList",
							defaultNetworkBandListJsonArray);
				}

				if (defaultNetworkEncryptionList != null) {

					JSONArray defaultNetworkEncryptionListJsonArray = new JSONArray();

					for (int i = 0; i < defaultNetworkEncryptionList.size(); i++) {

						String encryption = (String) defaultNetworkEncryptionList
								.get(i);

						defaultNetworkEncryptionListJsonArray.put(encryption);
					}

					jsonObject.put("defaultNetworkEncryptionList",
							defaultNetworkEncryptionListJsonArray);
				}

				if (availableWifiNetworks != null) {

					JSONArray availableWifiNetworksJsonArray = new JSONArray();

					for (int i = 0; i < availableWifiNetworks.size(); i++) {

						// Each element must be a CameraWizardWifiNetwork. It becomes an object
						// with ssid, band and encryption keys, the same shape used for
						// currentWifiNetwork.
						CameraWizardWifiNetwork cameraWizardWifiNetwork = (CameraWizardWifiNetwork) availableWifiNetworks
								.get(i);

						JSONObject availableWifiNetwork = new JSONObject();

						availableWifiNetwork.put("ssid", cameraWizardWifiNetwork.getSsid());
						availableWifiNetwork.put("band", cameraWizardWifiNetwork.getBand());
						availableWifiNetwork.put("encryption", cameraWizardWifiNetwork.getEncryption());

						availableWifiNetworksJsonArray.put(availableWifiNetwork);
					}

					jsonObject.put("availableWifiNetworks",
							availableWifiNetworksJsonArray);
				}

				// Unlike the list keys, this flag is written on every successful call.
				jsonObject.put("isWirelessEnabledOnCamera", isWirelessEnabledOnCamera);
				
				if (currentNetwork != null) {

					JSONObject currentWifiNetwork = new JSONObject();

					currentWifiNetwork.put("ssid", currentNetwork.getSsid());
					currentWifiNetwork.put("band", currentNetwork.getBand());
					currentWifiNetwork.put("encryption", currentNetwork.getEncryption());
					
					jsonObject.put("currentWifiNetwork", currentWifiNetwork);
				}

				// Sent only after every key has been added. If a put throws a JSONException,
				// control jumps to the catch and this call is skipped.
				cameraManagerWizardPlugin.sendPluginResult(
						wizardAPIManager
								.getCallbackContext("getWiFiNetworks"),
						PluginResult.Status.OK, jsonObject, true);

			} catch (JSONException e) {
			}

			break;
		default:

			try {
				// For example, a failed status yields {"code": <status code>, "description":
				// <status text>} with Status.ERROR.
				jsonObject.put("code", statusCode.getCode());
				jsonObject.put("description", statusCode.getDescription());
			} catch (JSONException e) {
			}

			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager
					.getCallbackContext("getWiFiNetworks"),
					PluginResult.Status.ERROR, jsonObject, true);

			break;
		}
	}

	@Override
	public void wifiSettingsUpdated(CameraWizardError statusCode) {
		JSONObject jsonObject = new JSONObject();

		switch (statusCode) {
		// A successful update returns an empty JSON object with Status.OK.
		case SUCCESSFUL_TASK:
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager
					.getCallbackContext("setWiFiNetworkSettings"),
					PluginResult.Status.OK, jsonObject, true);
			break;
		default:

			try {

				jsonObject.put("code", statusCode.getCode());
				jsonObject.put("description", statusCode.getDescription());

			} catch (JSONException e) {
			}

			cameraManagerWizardPlugin
					.sendPluginResult(
							wizardAPIManager
									.getCallbackContext("setWiFiNetworkSettings"),
							PluginResult.Status.ERROR, jsonObject, true);
			break;
		}

	}

	/**
	 * A cancelled task sends nothing to either callback context.
	 */
	@Override
	public void wifiSettingsTaskCancelled(CameraWizardError cameraWizardError) {
	}

}
