/*
 * Receives the wizard library's result callbacks and turns each into a Cordova result on the
 * callback context that the API manager stored for the matching action. When a camera is being
 * added, it also drives the next wizard step. The default-credentials answer leads either to
 * setting cloud credentials or to a credentials check. A passed check leads to the wizard's
 * addCamera, which uses the name and zone the manager kept. Every non-success error code ends the
 * step with an ERROR result holding the error's code and description. Every result keeps its
 * callback, so later answers can still arrive.
 */
package com.plugin.essence.cameramanager.wizard;

import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * De listener van de wizard
 */
public class CameraManagerWizardListener implements CameraWizardListener {
	
	/**
	 * Both are shared with the API manager that made this listener. The chain reads the manager's
	 * current wizard and callback contexts each time, not values taken at construction.
	 */
	private CameraManagerWizardPlugin cameraManagerWizardPlugin;
	private CameraManagerWizardAPIManager wizardAPIManager;
	
    public CameraManagerWizardListener(CameraManagerWizardPlugin cameraManagerWizardPlugin, CameraManagerWizardAPIManager wizardAPIManager) {
    	this.cameraManagerWizardPlugin = cameraManagerWizardPlugin;
    	this.wizardAPIManager = wizardAPIManager;
    }
    
    @Override
    public void wasCameraDeleted(Integer cameraId, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        // A switch on an enum needs a non-null cwError. Only SUCCESSFUL_TASK counts as success,
        // and any other value is handled as a failure.
        switch (cwError) {
        case SUCCESSFUL_TASK:
        	try {
				jSon.put("cameraId", cameraId);
				cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_DELETE_CAMERA), Status.OK, jSon, true);
        	}
        	catch(JSONException e) {}
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());			
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_DELETE_CAMERA), Status.ERROR, jSon, true);
            break;
        }
    }
    
    @Override
    public void onGetCameraSnapshot(boolean success, byte[] byteArray) {
    }

    @Override
    public void deviceFound(CameraDevice device, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        switch (cwError) {
        case SUCCESSFUL_TASK:
        	// The device is stored in the manager before it is sent, so a later addCamera can find
        	// it by MAC. Keeping the callback open lets the same startSniffer call receive each
        	// further device as a separate OK result.
        	wizardAPIManager.onDeviceFound(device);
			try {
				jSon.put("brand", device._brand);
				jSon.put("ip", device._ip);
				jSon.put("mac", device._mac);
				jSon.put("model", device._model);
				jSon.put("port", device._port);
				cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_START_SNIFFER), Status.OK, jSon, true);
			}
			catch(JSONException e) {}
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_START_SNIFFER), Status.ERROR, jSon, true);
            break;
        }
    }

    @Override
    public void areDefaultCameraCredentialsSet(CameraDevice cameraDevice, boolean defaultCameraCredentialsSet, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        switch (cwError) {
        case SUCCESSFUL_TASK:
			// True means the default credentials are still set. The wizard is then asked to
			// replace them, using the configured username, the default password and the new camera
			// password. Otherwise the configured username and password are checked directly. No
			// result is sent on either success path here.
			if(defaultCameraCredentialsSet)
			{
				wizardAPIManager.getCameraWizard().setCredentialsCloudCamera(cameraDevice, cameraManagerWizardPlugin.getCameraManagerData().getCameraUsername(), cameraManagerWizardPlugin.getCameraManagerData().getCameraDefaultPassword(), cameraManagerWizardPlugin.getCameraManagerData().getCameraPassword());
			}
			else
			{
				// Om zeker te zijn dat de juiste credentials werden overgegeven
				wizardAPIManager.getCameraWizard().checkCameraCredentials(cameraDevice, cameraManagerWizardPlugin.getCameraManagerData().getCameraUsername(), cameraManagerWizardPlugin.getCameraManagerData().getCameraPassword());
			}
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.ERROR, jSon, true);
            break;
        }
    }

    @Override
    public void wasCameraCredentialsChecked(CameraDevice cameraDevice, boolean cameraCredentialsChecked, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        switch (cwError) {
        case SUCCESSFUL_TASK:
        	// Only a passed check adds the camera, with the name and zone stored by the manager's
        	// addCamera. A failed check returns ERROR with isCredentialsValidate false instead of
        	// a code and description, which lets JavaScript tell wrong credentials apart from
        	// wizard errors.
        	if(cameraCredentialsChecked)
        	{
        		wizardAPIManager.getCameraWizard().addCamera(cameraDevice, wizardAPIManager.getTempCameraName(), wizardAPIManager.getTempZoneName(), cameraManagerWizardPlugin.getCameraManagerData().getCameraUsername(), cameraManagerWizardPlugin.getCameraManagerData().getCameraPassword());
        	}
		    else
		    {
				try {
					jSon.put("isCredentialsValidate", cameraCredentialsChecked);
					cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.ERROR, jSon, true);
				}
				catch(JSONException e) {}
		    }
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.ERROR, jSon, true);
            break;
        }
    }

    @Override
    public void areCameraCredentialsSet(CameraDevice device, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        switch (cwError) {
        case SUCCESSFUL_TASK:
        	// Runs the same credentials check that is used when the defaults were not set, with
        	// the configured camera username and password.
        	wizardAPIManager.getCameraWizard().checkCameraCredentials(device, cameraManagerWizardPlugin.getCameraManagerData().getCameraUsername(), cameraManagerWizardPlugin.getCameraManagerData().getCameraPassword());
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.ERROR, jSon, true);
            break;
        }
    }

    @Override
    public void wasCameraAdded(CameraDevice cameraDevice, Integer camId, CameraWizardError cwError) {
    	JSONObject jSon = new JSONObject();
        switch (cwError) {
        case SUCCESSFUL_TASK:
			try {
				// Final add result: the new camera id is sent together with the MAC, so JavaScript
				// can match it to the device from the sniff.
				jSon.put("cameraId", camId);
				jSon.put("mac", cameraDevice._mac);
				cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.OK, jSon, true);
			}
        	catch(JSONException e) {}
            break;
        default:
        	try {
				jSon.put("code", cwError.getCode());
				jSon.put("description", cwError.getDescription());
        	}
        	catch(JSONException e) {}
			cameraManagerWizardPlugin.sendPluginResult(wizardAPIManager.getCallbackContext(CameraManagerWizardPlugin.ACTION_ADD_CAMERA), Status.ERROR, jSon, true);
            break;
        }
    }

	@Override
	public void wasZoneDeleted(Integer zoneId, CameraWizardError cwError) {
	}
}
