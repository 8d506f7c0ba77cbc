/*
 * Drives the setup of a network camera over its HTTP CGI interface and registers it on a server
 * account. addCamera validates the input and stores it in inherited fields, then starts by reading
 * the camera's firmware version. The other package-visible methods are single steps that tasks and
 * callbacks can chain: check or change the root password, check and enable the remote service,
 * pick or create a zone, register the camera, fetch server parameters and wait for the camera to
 * connect. Each camera step sets a flag naming the request, then hands CameraSettingsTask this
 * instance and a three-element array of URL, user name and password. Each server step posts form
 * fields through HttpServerRequest or ServerInfoRequest, and the callback object passed in
 * receives the reply.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import android.net.Uri;
import android.os.Handler;

import com.zenvalin.camera_sniffer_android_lib.network.http.HttpServerRequest;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoRequest;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;

import java.util.HashMap;
import java.util.regex.Pattern;

public class AxisCamera extends CameraDevice {
    public static String DEFAULT_ROOT_USER_NAME = "root";
    public static String DEFAULT_PASSWORD = "admin";
    private static boolean _isAddingPnPCamera = true;

    /**
     * Package-visible step flags. Each is set to true just before its matching camera request
     * starts, and nothing in this class sets one back to false.
     */
    boolean _checkDefaultPassFlag = false;
    boolean _checkNotDefaultCredentialsFlag = false;
    boolean _startFirmwareCheckFlag = false;
    boolean _checkRootPasswordFlag = false;
    boolean _changePasswordFlag = false;

    /**
     * Set only by setCredentials. _oldPassword is the root password sent by checkFirmwareVersion
     * and changePassword, and _newPassword is the value changePassword installs.
     */
    private String _oldPassword = "";
    private String _newPassword = "";
    boolean _adminSetPending = false;
    /**
     * These two flags are static, so every AxisCamera instance shares them rather than keeping its
     * own.
     */
    public static boolean _checkRemoteServiceFlag = false;
    public static boolean _enableRemoteServiceFlag = false;

    /**
     * Not assigned in this class; while _cameraIdFromServer is still -1, the wait, fetch and
     * delete requests send "-1" as the camera id.
     */
    String _cameraKeyFromServer = "";
    Integer _cameraIdFromServer = -1;

    /**
     * May be null; every report made in this class checks it first.
     */
    public CameraWizardListener listener;
    byte[] snapshotInBytes;
    boolean snapshotPending = false;

    public AxisCamera() {
        super("", "", "", "", "");
    }

    public AxisCamera(String cameraBrand, String cameraModel, String cameraIp, String cameraMac, String cameraPort) {
        super(cameraBrand, cameraModel, cameraIp, cameraMac, cameraPort);
    }

    // Private method that encapsulate the general data used in the camera addition
    private void addCameraInternal(String cameraName, Integer zoneId, String zoneName, String userID, String sessionID,
                                   String serverIp, String httpsServerPort, String cameraUserName, String cameraPassword) {

        this._cameraName = cameraName;
        this._zoneId = zoneId;
        this._zoneName = zoneName;
        this._userId = userID;
        this._sessionId = sessionID;
        this._serverIp = serverIp;
        this._serverHttpsPort = httpsServerPort;
        this._cameraUserName = cameraUserName;
        this._cameraPassword = cameraPassword; 
        _isAddingPnPCamera = true;

        // Pattern.matches must cover the whole name with one or more spaces, ASCII letters,
        // digits, underscores, Unicode letters, apostrophes, hyphens or ampersands. For example
        // "Front door" passes and "Door#2" fails on '#'.
        if (cameraName == null || cameraName.length() == 0 || !Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", cameraName)) {
            if (listener != null) {
                listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_NAME);
            }
        } else if (_cameraUserName == null || _cameraUserName.length() == 0) {
            if (listener != null) {
                listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
            }
        } else if (_cameraPassword == null || _cameraPassword.length() == 0) {
            if (listener != null) {
                listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
            }
        } else {
            // Continue with normal flow
            startFirmwareCheckWithCredentials();
        }
    }

    /**
     * Marks the request as the first firmware check. Unless a credential flag is already set, it
     * uses the user name and password passed to addCamera.
     */
    private void startFirmwareCheckWithCredentials() {
        _startFirmwareCheckFlag = true;
        checkFirmwareVersion();
    }

    /**
     * Posts waitForCameratoConnect for _cameraIdFromServer to the server and port given as
     * arguments, not to the stored ones. CameraAddedCallback receives the reply.
     */
    final void waitTillCameraConnected(String serverIp, String serverPort) {

        HashMap<String, String> data = new HashMap<String, String>();

        data.put("user_id", this._userId);
        data.put("session_id", this._sessionId);
        data.put("camera_id", String.valueOf(_cameraIdFromServer));

        //-- Make the POST HTTP request
        HttpServerRequest waitForAxisCameraRequest = new HttpServerRequest(new CameraAddedCallback(this), serverIp, serverPort, "api/camera/", "waitForCameratoConnect", data);
    }

    /**
     * Runs only for a supported firmware string. It asks the camera for System.RootPwdSet, always
     * logging in with the default root credentials rather than the stored ones.
     */
    final void checkRootPasswordSet(String axisFirmwareString) {

        if(isFirmwareVersionSupported(axisFirmwareString)) {
            String[] axisConnectionParams = new String[3];


            // Set the url for checking whether the root password is set
            axisConnectionParams[0] = this._ip + ":" + this._port;
            
            if (!axisConnectionParams[0].contains("http://")) {
                axisConnectionParams[0] = "http://" + axisConnectionParams[0];
            }
            axisConnectionParams[0] += "/axis-cgi/admin/param.cgi?action=list&group=System.RootPwdSet";

            // Add default username and password.
            axisConnectionParams[1] = DEFAULT_ROOT_USER_NAME;
            axisConnectionParams[2] = DEFAULT_PASSWORD;

            _checkRootPasswordFlag = true;
            CameraSettingsTask checkRootPwdSet = new CameraSettingsTask(this);
            checkRootPwdSet.execute(axisConnectionParams);
        }
    }


    /**
     *************************************************************************************
     *                               CHANGE DEFAULT PASSWORD                             *
     *************************************************************************************
     */


    final void changePassword(String axisFirmwareString) {
        // An empty firmware string also passes, because isFirmwareVersionSupported("") is false
        // (it has no "Version"). That lets the password change run without a version reply.
        if(isFirmwareVersionSupported(axisFirmwareString) || axisFirmwareString.equals("")) {
            String[] axisConnectionParams = new String[3];

            // Set the url for changing the root password
            axisConnectionParams[0] = this._ip + ":" + this._port;

            if (!axisConnectionParams[0].contains("http://")) {
                axisConnectionParams[0] = "http://" + axisConnectionParams[0];
            }
            // Uri.encode percent-escapes URL-reserved characters in the new password, so
            // characters such as '&' or '=' cannot split the query string.
            axisConnectionParams[0] += "/axis-cgi/admin/pwdgrp.cgi?action=update&user=" + DEFAULT_ROOT_USER_NAME + "&pwd=" + Uri.encode(_newPassword);

            // Add the root username and the old password.
            axisConnectionParams[1] = AxisCamera.DEFAULT_ROOT_USER_NAME;
            // Logs in as root with the old password, which must be the camera's current one for
            // the update to be authorized.
            axisConnectionParams[2] = this._oldPassword;

            _changePasswordFlag = true;
            CameraSettingsTask changePwdAxisTask = new CameraSettingsTask(this);
            changePwdAxisTask.execute(axisConnectionParams);
        }
    }


    /**
     *************************************************************************************
     *                               POST A HTTP REQUESTS                                *
     *************************************************************************************
     */



    final void provideZoneWhereAddCamera() {

        // A known zone id goes straight to registration. Otherwise a zone is created first, and
        // ZoneIdCallback receives the server's reply.
        if (this._zoneId != null) {
            //-- If zone provided, add the Axis camera to it
            addAxisPnpCamera();
            return;
        } else {

            // If zone name is not specified generate it
            if (_zoneName.equals("")) {
                // The generated name is brand and model joined with no separator, so brand "Brand"
                // and model "Q100" give "BrandQ100".
                this._zoneName = _brand + _model;
            }

            HashMap<String, String> zoneData = new HashMap<String, String>();

            zoneData.put("user_id", this._userId);
            zoneData.put("session_id", this._sessionId);
            zoneData.put("name", this._zoneName);

            //-- Make the POST HTTP request
            HttpServerRequest serverRequest = new HttpServerRequest(new ZoneIdCallback(this), _serverIp, _serverHttpsPort, "api/zones/", "addZone", zoneData);
        }
    }


    /**
     * Unsupported firmware ends the flow here silently: no request is sent and no listener is
     * called.
     */
    final void checkRemoteServiceIfSupported(String axisFirmwareString){

        if(isFirmwareVersionSupported(axisFirmwareString)) {
            checkRemoteServiceEnabled(); /* go ahead */
        }
    }
    /**
     * Registers the camera with the server. It needs a non-null _zoneId, which
     * provideZoneWhereAddCamera guarantees on its direct path. The MAC is sent with its colons
     * removed, so "00:11:22:33:44:55" becomes "001122334455".
     */
    final void addAxisPnpCamera() {

        HashMap<String, String> cameraPnpData = new HashMap<String, String>();

        cameraPnpData.put("user_id", _userId);
        cameraPnpData.put("session_id", _sessionId);

        // Format the camera mac to the desired one
        cameraPnpData.put("mac", _mac.replace(":", ""));
        cameraPnpData.put("model", _model);
        cameraPnpData.put("name", _cameraName);

        // Add the password
        cameraPnpData.put("password", _cameraPassword);

        cameraPnpData.put("global_url", "http://" + _serverIp + ":" + _serverHttpsPort);

        cameraPnpData.put("local_url", "http://" + _ip + ":" + _port);
        cameraPnpData.put("oak", "");
        cameraPnpData.put("wait_connection", "yes");
        // Throws NullPointerException if _zoneId is null.
        cameraPnpData.put("folder_id", _zoneId.toString());

        // Make the POST HTTP request
        HttpServerRequest axisServerRequest = new HttpServerRequest(new CameraKeyCallback(this), _serverIp, _serverHttpsPort, "api/camera/", "addAxisPnpCamera", cameraPnpData);
    }

    final void fetchCameraServerParameters(){
        // The camera id is sent as text, so an unset id of -1 goes out as "-1".
        // CredentialsCallback receives the server information.
        ServerInfoRequest serverInfoRequest = new ServerInfoRequest(_userId, _sessionId, _serverIp,  _serverHttpsPort, "" + _cameraIdFromServer, new CredentialsCallback(this));
        serverInfoRequest.fetchServerInfo();
    }

    /**************************************************************************************
     *                                   PUBLIC METHODS                                    *
     ***************************************************************************************
     */

    // Sets the listener that receives the camera wizard results.
    public void setCameraListener(CameraWizardListener cameraListener){
        listener = cameraListener;
    }

    // Starts the process of adding an Axis camera to a specific zone.
    public void addCamera(String cameraName, Integer zoneId, String userID, String sessionID, String serverIp, String httpsServerPort, String cameraUserName, String cameraPassword ) {

        // Null or negative ids are reported as INVALID_ZONE_ID before any field is stored. Zero is
        // accepted.
        if (zoneId == null || zoneId < 0) {
            if (listener != null) {
                listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_ZONE_ID);
            }

            return;
        }

        addCameraInternal(cameraName, zoneId, "", userID, sessionID, serverIp, httpsServerPort, cameraUserName, cameraPassword);
    }

    // Starts the process of adding an Axis camera to a specific zone.
    public void addCamera(String cameraName, String zoneName, String userID, String sessionID, String serverIp, String httpsServerPort, String cameraUserName, String cameraPassword) {
        // A null zone id sends provideZoneWhereAddCamera down the zone-creation path with
        // zoneName.
        addCameraInternal(cameraName, null, zoneName, userID, sessionID, serverIp, httpsServerPort, cameraUserName, cameraPassword);
    }

    /**
     * Builds the Properties.Firmware.Version query. Credentials are chosen in order: the
     * default-password flag, then the custom-credentials flag, then whatever is already stored.
     * The chosen pair is written back into _cameraUserName and _cameraPassword, so later requests
     * that read _cameraPassword reuse it.
     */
    public void checkFirmwareVersion(){

        String[] getFirmwareVersionParams;

        // Set the url for getting the firmware version
        getFirmwareVersionParams = new String[3];

        getFirmwareVersionParams[0] =  this._ip + ":" + this._port;

        if( !getFirmwareVersionParams[0].contains("http://")){
            getFirmwareVersionParams[0] = "http://" + getFirmwareVersionParams[0];
        }

        getFirmwareVersionParams[0] +="/axis-cgi/admin/param.cgi?action=list&group=Properties.Firmware.Version";

        // The default flag is tested first, so if both flags are set, the default credentials win.
        if(_checkDefaultPassFlag){
            this._cameraUserName = AxisCamera.DEFAULT_ROOT_USER_NAME;
            this._cameraPassword = AxisCamera.DEFAULT_PASSWORD;
        }else if(_checkNotDefaultCredentialsFlag){
            this._cameraUserName = AxisCamera.DEFAULT_ROOT_USER_NAME;
            this._cameraPassword = this._oldPassword;
        }

        getFirmwareVersionParams[1] = this._cameraUserName;
        getFirmwareVersionParams[2] = this._cameraPassword;

        CameraSettingsTask getFirmwareVersionTask = new CameraSettingsTask(this);
        getFirmwareVersionTask.execute(getFirmwareVersionParams);
    }

    /**
     * Always logs in as root; oldUserName is not stored. The two passwords are kept for
     * changePassword before the firmware check runs.
     */
    public void setCredentials(String oldUserName,String oldPassword, String newPassword) {

        this._oldPassword = oldPassword;
        this._newPassword = newPassword;
        _checkNotDefaultCredentialsFlag = true;
        checkFirmwareVersion();
    }

    /**
     * Accepts major version 6 and above, or 5 with a minor version of at least 40. For example,
     * "Version=5.51.2" splits into 5 and 51 and passes, "Version=5.20" fails, and "Version=6.10"
     * passes.
     */
    public  boolean isFirmwareVersionSupported(String firmwareVersionString){
        String auxString ;
        boolean isVersionAllowed = false;

        if ( !firmwareVersionString.contains("Version")){
            return isVersionAllowed;
        }

        // If there is no '=', indexOf returns -1 and the +1 makes the substring the whole string.
        auxString = firmwareVersionString.substring( firmwareVersionString.indexOf("=") + 1);
        String separator =  Pattern.quote (".");
        String[] firmwareVersion;

        firmwareVersion =   auxString.split(separator);

        // A non-numeric major or minor part makes Integer.parseInt throw NumberFormatException. A
        // major of 5 with no minor part throws ArrayIndexOutOfBoundsException.
        if( Integer.parseInt(firmwareVersion[0]) >= 5 ){
            if ( Integer.parseInt(firmwareVersion[0])  == 5){
                if( Integer.parseInt(firmwareVersion[1]) >= 40 ){
                    isVersionAllowed = true;
                }
            }else  if ( Integer.parseInt(firmwareVersion[0])  > 5 ){
                isVersionAllowed = true;
            }
        }

        return isVersionAllowed;
    }

    /**
     * Sets the flag that makes checkFirmwareVersion use, and store, the default root credentials.
     */
    public void checkFirmwareWithDefaultCredentials() {

        _checkDefaultPassFlag = true;
        checkFirmwareVersion();
    }

    public void handleRemoteServiceStatus( String cameraAxisResponse){

        // A plain substring test on the whole reply: any "yes" moves on to zone selection, and
        // anything else asks the camera to enable the service.
        if ( cameraAxisResponse.contains("yes")){
            provideZoneWhereAddCamera();
        }else{
            enableRemoteService();
        }
    }

    /**
     * Logs in as root with _cameraPassword, which checkFirmwareVersion may already have replaced.
     */
    public void checkRemoteServiceEnabled(){

        String[] getRemoteServiceEnabledParams;

        // Set the url for getting the remote service state
        getRemoteServiceEnabledParams = new String[3];

        getRemoteServiceEnabledParams[0] =  this._ip + ":" + this._port;
        if( !getRemoteServiceEnabledParams[0].contains("http://")){
            getRemoteServiceEnabledParams[0] = "http://" + getRemoteServiceEnabledParams[0];
        }
        getRemoteServiceEnabledParams[0] +="/axis-cgi/admin/param.cgi?action=list&group=RemoteService.Enabled";

        getRemoteServiceEnabledParams[1] = AxisCamera.DEFAULT_ROOT_USER_NAME;
        getRemoteServiceEnabledParams[2] = this._cameraPassword;

        // The static flag is set for every instance at once, not just this camera.
        _checkRemoteServiceFlag = true;
        CameraSettingsTask getRemoteServiceEnabledTask = new CameraSettingsTask(this);
        getRemoteServiceEnabledTask.execute(getRemoteServiceEnabledParams);

    }

    public void waitForCameraReboot( String responseString){

        if(responseString.contains("OK")){
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one (for example the main thread), or the constructor throws.
            Handler handler = new Handler();
            // The ActionRunner for this camera runs 20000 ms (20 seconds) later, and only when the
            // reply contains "OK".
            handler.postDelayed(new ActionRunner(this), 20000);
        }
    }


    /**
     * Updates RemoteService.Enabled to yes through the operator param.cgi path, logging in as root
     * with the stored password.
     */
    public void enableRemoteService() {


        String[] enableRemoteServiceParams;

        // Set the url for enabling the remote service
        enableRemoteServiceParams = new String[3];

        enableRemoteServiceParams[0] =  this._ip + ":" + this._port;
        if( !enableRemoteServiceParams[0].contains("http://")){
            enableRemoteServiceParams[0] = "http://" + enableRemoteServiceParams[0];
        }
        enableRemoteServiceParams[0] +="/axis-cgi/operator/param.cgi?action=update&RemoteService.Enabled=yes";

        enableRemoteServiceParams[1] = AxisCamera.DEFAULT_ROOT_USER_NAME;
        enableRemoteServiceParams[2] = this._cameraPassword;

        _enableRemoteServiceFlag = true;
        CameraSettingsTask enableRemoteServiceTask = new CameraSettingsTask(this);
        enableRemoteServiceTask.execute(enableRemoteServiceParams);

    }

    /**************************************************************************************
     *                                   PRIVATE METHODS                                   *
     ***************************************************************************************
     */

    void deleteCameraUnauthorized(CameraWizardError cameraWizardError){
        // Posts deleteCameraUnauthorized for _cameraIdFromServer. CameraErrorCallback holds the
        // given error, so it is the error reported once the server answers.
        HashMap<String, String> httpParams = new HashMap<String, String>();

        httpParams.put("user_id", this._userId);
        httpParams.put("session_id", this._sessionId);
        httpParams.put("camera_id", String.valueOf(_cameraIdFromServer));

        HttpServerRequest deleteCameraServerRequest =  new HttpServerRequest(new CameraErrorCallback(this, cameraWizardError), _serverIp, _serverHttpsPort,
                "api/camera/", "deleteCameraUnauthorized", httpParams);

    }


}
