/*
 * Acts as a front end that sorts a CameraDevice into a CameraType by brand and model, builds the
 * matching vendor helper, and forwards each request together with the user, session and server
 * values captured at construction. Every helper gets the wizard's listener, so outcomes go there
 * and the public methods return nothing. Each call replaces the helper kept in its field. Deletes
 * always use a fresh CloudCamera, whatever the brand. The sniffer is built and wired to the same
 * listener in the constructor. The wifi manager is created by the first wifi call and reused after
 * that.
 */
package com.zenvalin.camera_wizard;

import android.app.Activity;
import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.CameraSniffer;
import com.zenvalin.camera_sniffer_android_lib.WifiSettingsManager;
import com.zenvalin.camera_sniffer_android_lib.cameras.AxisCamera;
import com.zenvalin.camera_sniffer_android_lib.cameras.CameraType;
import com.zenvalin.camera_sniffer_android_lib.cameras.CloudCamera;
import com.zenvalin.camera_sniffer_android_lib.cameras.PanasonicCameraWizard;

public class CameraWizard {

    private CameraSniffer _cameraSniffer;
    private CameraWizardListener _cameraWizardListener;
    /**
     * These three fields hold only the helper from the most recent call for their camera family;
     * each init method overwrites them.
     */
    private PanasonicCameraWizard _panasonicCamera;
    private AxisCamera _axisCamera;
    private CloudCamera _cloudCamera;
    private String _userId;
    private String _sessionId;
    private String _serverIp;
    private String _serverHttpsPort;
    /**
     * Stays null until getWifiSettings or setWifiSettings first runs. Its listener is fixed at
     * that point.
     */
    private WifiSettingsManager _wifiSettings;
    private Activity _activityReference;

    public CameraWizard(Activity callerActivityReference, CameraWizardListener listener, String userId, String sessionId, String serverIp, String httpsPort) {
        this._activityReference = callerActivityReference;
        this._cameraSniffer = new CameraSniffer(this._activityReference);
        this._cameraWizardListener = listener;
        this._cameraSniffer.setListener(listener);
        this._userId = userId;
        this._sessionId = sessionId;
        this._serverIp = serverIp;
        this._serverHttpsPort = httpsPort;
    }

    /**
     * Starts from CLOUD_CAMERAS. It matches the brand by exact, case-sensitive equals and the
     * model by substring. Brand "PANASONIC" with a model containing "BB-HCM" gives
     * PANASONIC_NOT_IPRO. Brand "PANASONIC" with a model containing "IPC" or DAHUA_MODEL stays
     * CLOUD_CAMERAS. Any other Panasonic model gives PANASONIC_IPRO. Brand "AXIS" gives AXIS. A
     * null brand, or a null model on a Panasonic device, throws NullPointerException.
     */
    private CameraType determinateCameraModel(CameraDevice device) {
        CameraType cameraType = CameraType.CLOUD_CAMERAS;
        if(device._brand.equals(Constants.PANASONIC)) {
            // Any of these three model markers sends the device to PANASONIC_NOT_IPRO, and that
            // test runs before the Dahua and IPC check.
            if (!device._model.contains("BL-C") && !device._model.contains("BB-HCM") && !device._model.contains("BB-HCE")) {
                // A Panasonic brand device whose model contains either of these markers is not
                // given a Panasonic type and keeps the CLOUD_CAMERAS default.
                if (!device._model.contains(Constants.DAHUA_MODEL) && !device._model.contains("IPC")) {
                    cameraType = CameraType.PANASONIC_IPRO;
                }
            } else {
                cameraType = CameraType.PANASONIC_NOT_IPRO;
            }
        } else if(device._brand.equals(Constants.AXIS)) {
            cameraType = CameraType.AXIS;
        }
        return cameraType;
    }

    private void initAxisCamera(CameraDevice device) {
        this._axisCamera = new AxisCamera(device._brand, device._model, device._ip, device._mac, device._port);
        this._axisCamera.setCameraListener(this._cameraWizardListener);
    }

    private void initCloudCamera(CameraDevice device) {
        this._cloudCamera = new CloudCamera(device._brand, device._model, device._ip, device._mac, device._port);
        this._cloudCamera.setCloudCameraListener(this._cameraWizardListener);
    }

    private void initPanasonicCamera(CameraDevice device) {
        this._panasonicCamera = new PanasonicCameraWizard(device._brand, device._model, device._ip, device._mac, device._port);
        this._panasonicCamera.setListener(this._cameraWizardListener);
    }

    /**
     * Overload that takes a numeric zone id; for Panasonic it goes to addCameraWithZone. Java
     * picks the overload from the static type of the third argument, so passing a literal null
     * there is ambiguous and does not compile.
     */
    public void addCamera(final CameraDevice device, String cameraName, Integer zoneId, String cameraUserName, String cameraPassword) {
        CameraType cameraType = this.determinateCameraModel(device);

        if(cameraType == CameraType.AXIS) {
            this.initAxisCamera(device);
            this._axisCamera.addCamera(cameraName, zoneId, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);
        }
        else if(cameraType == CameraType.PANASONIC_IPRO || cameraType == CameraType.PANASONIC_NOT_IPRO) {
            this.initPanasonicCamera(device);
            this._panasonicCamera.addCameraWithZone(cameraName, zoneId, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);

        } else if(cameraType == CameraType.CLOUD_CAMERAS) {
            this.initCloudCamera(device);
            this._cloudCamera.addCamera(cameraName, zoneId, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);
        } else {
            Log.d("CameraWizard", "Unknown device");
        }
    }

    /**
     * Overload that takes a zone name; for Panasonic it goes to addCameraWithoutZone. The Axis and
     * cloud helpers get the same arguments as the zone id form, with the name in place of the id.
     */
    public void addCamera(final CameraDevice device, String cameraName, String zoneName, String cameraUserName, String cameraPassword) {
        CameraType cameraType = this.determinateCameraModel(device);

        if(cameraType == CameraType.AXIS) {
            this.initAxisCamera(device);
            this._axisCamera.addCamera(cameraName, zoneName, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);
        }
        else if(cameraType == CameraType.PANASONIC_IPRO || cameraType == CameraType.PANASONIC_NOT_IPRO) {
            this.initPanasonicCamera(device);
            this._panasonicCamera.addCameraWithoutZone(cameraName, zoneName, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);

        } else if(cameraType == CameraType.CLOUD_CAMERAS) {
            this.initCloudCamera(device);
            this._cloudCamera.addCamera(cameraName, zoneName, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort, cameraUserName, cameraPassword);
        } else {
            Log.d("CameraWizard", "Unknown device");
        }
    }

    /**
     * Only the Panasonic and cloud families are handled here. An AXIS device reaches the else
     * branch and is only logged.
     */
    public void checkCameraCredentials(CameraDevice device, String cameraUserName, String cameraPassword) {
        CameraType cameraType = this.determinateCameraModel(device);

        if(cameraType == CameraType.PANASONIC_IPRO || cameraType == CameraType.PANASONIC_NOT_IPRO) {
            this.initPanasonicCamera(device);
            this._panasonicCamera.checkCameraCredentials(cameraUserName, cameraPassword);
        } else if(cameraType == CameraType.CLOUD_CAMERAS) {
            this.initCloudCamera(device);
            this._cloudCamera.checkNotDefaultCameraCredentials(cameraUserName, cameraPassword);
        } else {
            Log.d("CameraWizard", "Unknown device");
        }
    }

    /**
     * Needs no CameraDevice, because a CloudCamera built with no arguments is used for every
     * brand, with only the id, the MAC and the session values.
     */
    public void deleteCamera(Integer cameraId, String cameraMac) {
        this._cloudCamera = new CloudCamera();
        this._cloudCamera.setCloudCameraListener(this._cameraWizardListener);
        this._cloudCamera.deleteCamera(cameraId, cameraMac, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort);
    }

    /**
     * Builds a new CloudCamera with no arguments and wires it to the wizard's listener, in the
     * same way as deleteCamera.
     */
    public void deleteCameraZoneWithId(Integer zoneId) {
        this._cloudCamera = new CloudCamera();
        this._cloudCamera.setCloudCameraListener(this._cameraWizardListener);
        this._cloudCamera.deleteZone(zoneId, this._userId, this._sessionId, this._serverIp, this._serverHttpsPort);
    }

    /**
     * If an earlier wifi call already created the manager, the listener passed here is ignored and
     * results go to the first listener.
     */
    public void getWifiSettings(String cameraIp, CameraWizardWifiListener listener) {
        if(this._wifiSettings == null) {
            this._wifiSettings = new WifiSettingsManager(this._activityReference, this._sessionId, this._userId, this._serverIp, this._serverHttpsPort, listener);
        }
        this._wifiSettings.retrieveSettings(cameraIp);
    }

    /**
     * Each family checks in its own way. Axis checks firmware with default credentials, Panasonic
     * fetches the camera name, and cloud cameras check default credentials directly.
     */
    public void hasDefaultCameraCredentials(CameraDevice device) {
        CameraType cameraType = this.determinateCameraModel(device);

        if(cameraType == CameraType.AXIS) {
            this.initAxisCamera(device);
            this._axisCamera.checkFirmwareWithDefaultCredentials();
        } else if(cameraType == CameraType.PANASONIC_IPRO || cameraType == CameraType.PANASONIC_NOT_IPRO) {
            this.initPanasonicCamera(device);
            this._panasonicCamera.fetchCameraName();
        } else if(cameraType == CameraType.CLOUD_CAMERAS) {
            this.initCloudCamera(device);
            this._cloudCamera.checkDefaultCameraCredentials();
        } else {
            Log.d("CameraWizard", "Unknown device");
        }
    }

    /**
     * The same user name, password and rsaKey are passed unchanged to whichever helper matches the
     * device.
     */
    public void setCredentialsCloudCamera(CameraDevice device, String cameraUserName, String cameraPassword, String rsaKey) {

        CameraType cameraType = this.determinateCameraModel(device);

        if(cameraType == CameraType.AXIS) {
            this.initAxisCamera(device);
            this._axisCamera.setCredentials(cameraUserName, cameraPassword, rsaKey);
        } else if(cameraType == CameraType.PANASONIC_IPRO || cameraType == CameraType.PANASONIC_NOT_IPRO) {
            this.initPanasonicCamera(device);
            this._panasonicCamera.setAdminCredentials(cameraUserName, cameraPassword, rsaKey);
        } else if(cameraType == CameraType.CLOUD_CAMERAS) {
            this.initCloudCamera(device);
            this._cloudCamera.setCredentialsCloudCamera(cameraUserName, cameraPassword, rsaKey);
        } else {
            Log.d("CameraWizard", "Unknown device");
        }
    }

    /**
     * The listener argument takes effect only if this is the first wifi call; otherwise the
     * existing manager is reused with its original listener.
     */
    public void setWifiSettings(String cameraIp, String ssid, String passphrase, String encryption, String band, CameraWizardWifiListener listener) {
        if(this._wifiSettings == null) {
            this._wifiSettings = new WifiSettingsManager(this._activityReference, this._sessionId, this._userId, this._serverIp, this._serverHttpsPort, listener);
        }
        this._wifiSettings.updateWifi(cameraIp, ssid, passphrase, encryption, band);
    }

    /**
     * The flag is passed straight to CameraSniffer.start.
     */
    public void startSniffer(boolean ignoreDahuaPanasonicSniffer) {
        this._cameraSniffer.start(ignoreDahuaPanasonicSniffer);
    }

    public void stopSniffer() {
        this._cameraSniffer.stop();
    }

    /**
     * Does nothing when no wifi call has created the manager yet.
     */
    public void stopWifiSettingsTask() {
        if (this._wifiSettings != null) {
            this._wifiSettings.cancelTask();
        }
    }
}
