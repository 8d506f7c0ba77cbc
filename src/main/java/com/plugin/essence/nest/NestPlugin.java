package com.plugin.essence.nest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.nestapi.lib.API.AccessToken;
import com.nestapi.lib.AuthManager;
import com.nestapi.lib.ClientMetadata;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that runs the Nest OAuth flow in a separate activity and returns the access token
 * to JavaScript. Only the "obtainAccessToken" action is handled.
 */
public class NestPlugin extends CordovaPlugin {

	public static final String TAG = "NestPlugin";

	/**
	 * Holds the callback of the latest execute call. The activity result is delivered here, so a
	 * second call made before the flow ends receives the first flow's result.
	 */
	private CallbackContext callbackContext;

	private Activity activity;

	private static final int AUTH_TOKEN_REQUEST_CODE = 101;

	private PluginResult result;
	
	private AccessToken mToken;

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
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 * 
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app.
	 */
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
	}

	/**
	 * Called when the activity will start interacting with the user.
	 * 
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app.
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

	/**
	 * Sends PluginResult of String message.
	 * 
	 * @param status
	 *            The Status of the PluginResult.
	 * @param message
	 *            The message to send.
	 * @param setKeepCallback
	 *            Whether or not to set KeepCallback.
	 */
	private void sendPluginResult(PluginResult.Status status,
			String message, boolean setKeepCallback) {
		result = new PluginResult(status, message);
		sendPluginResult(result, setKeepCallback);
	}

	/***
	 * Sends PluginResult of JSONObject message.
	 * 
	 * @param status
	 *            The Status of the PluginResult.
	 * @param message
	 *            The message to send.
	 * @param setKeepCallback
	 *            Whether or not to set KeepCallback.
	 */
	private void sendPluginResult(PluginResult.Status status,
			JSONObject message, boolean setKeepCallback) {
		result = new PluginResult(status, message);
		sendPluginResult(result, setKeepCallback);
	}

	/**
	 * 
	 * Sends PluginResult.
	 * 
	 * @param result
	 *            The PluginResult.
	 * @param setKeepCallback
	 *            Whether or not to set KeepCallback.
	 */
	private void sendPluginResult(PluginResult result,
			boolean setKeepCallback) {
		// Keep-callback is set on every result, so the JavaScript callback is not removed after a
		// reply.
		result.setKeepCallback(setKeepCallback);
		callbackContext.sendPluginResult(result);
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            The arguments passed from JavaScript cordova.exec.
	 * @param callbackContext
	 *            A callback id for responding back to JavaScript.
	 * 
	 * @return Whether the action was valid.
	 */
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		boolean result = false;

		this.callbackContext = callbackContext;

		this.result = null;

		// Expects six strings in this order: authorization code URL, access token URL, grant type,
		// client ID, client secret and redirect URL.
		if (action.equals("obtainAccessToken")) {

			// One empty argument ends the call with "missing_params". The call still returns true,
			// so Cordova does not report an invalid action. With fewer than six arguments,
			// getString below throws JSONException out of execute.
			for (int i = 0; i < data.length(); i++) {
				if (data.getString(i) == null || data.getString(i).isEmpty()) {

					sendPluginResult(PluginResult.Status.ERROR,
							"missing_params", true);
					return true;
				}
			}

			String nestApiClientAuthorizationCodeUrl = data.getString(0);
			String nestApiAccessTokenUrl = data.getString(1);
			String accessTokenGrantType = data.getString(2);
			String clientID = data.getString(3);
			String clientSecret = data.getString(4);
			String redirectUrl = data.getString(5);
			
			try {
				this.obtainAccessToken(nestApiClientAuthorizationCodeUrl,
						nestApiAccessTokenUrl, accessTokenGrantType, clientID,
						clientSecret, redirectUrl);
			} catch (Exception e) {
				sendPluginResult(PluginResult.Status.ERROR,
						"exception = " + e.getMessage(), true);
			}
			// True here only means the action was recognised. The token itself arrives later in
			// onActivityResult.
			result = true;
		}

		// Any other action returns false, which Cordova reports as an invalid action.
		return result;
	}

	private void obtainAccessToken(String nestApiClientAuthorizationCodeUrl,
			String nestApiAccessTokenUrl, String accessTokenGrantType,
			String clientID, String clientSecret, String redirectUrl) {

		ClientMetadata metadata = new ClientMetadata.Builder()
				.setNestApiClientAuthorizationCodeUrl(
						nestApiClientAuthorizationCodeUrl)
				.setNestApiAccessTokenUrl(nestApiAccessTokenUrl)
				.setAccessTokenGrantType(accessTokenGrantType)
				.setClientID(clientID).setClientSecret(clientSecret)
				.setRedirectURL(redirectUrl).build();

		// This must come before the flow is launched, so that Cordova routes the auth activity's
		// result to this plugin's onActivityResult.
		this.cordova.setActivityResultCallback(this);
		AuthManager.launchAuthFlow(activity, AUTH_TOKEN_REQUEST_CODE, metadata);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 999 is ignored
		if (resultCode == 999)
			return;

		// Both RESULT_OK and this plugin's request code are needed. Any other combination, such as
		// a cancelled flow, is reported as "canceled".
		if (resultCode == Activity.RESULT_OK
				&& requestCode == AUTH_TOKEN_REQUEST_CODE) {

			if (AuthManager.hasAccessToken(data)) {

				mToken = AuthManager.getAccessToken(data);

				JSONObject tokenJSONObject = new JSONObject();

				try {
					tokenJSONObject.put("token", mToken.getToken());
					tokenJSONObject.put("expiresIn", mToken.getExpiresIn());
					
					sendPluginResult(PluginResult.Status.OK, tokenJSONObject,
							true);

				} catch (JSONException e) {

					sendPluginResult(PluginResult.Status.ERROR,
							"exception = " + e.getMessage(), true);
				}
				
			} else {
				sendPluginResult(PluginResult.Status.ERROR, "no_token",
						true);
				Log.e(TAG, "Nest Plugin - ActivityResult error");
			}
		} else {
			sendPluginResult(PluginResult.Status.ERROR,
					"canceled", true);
		}
	}
}
