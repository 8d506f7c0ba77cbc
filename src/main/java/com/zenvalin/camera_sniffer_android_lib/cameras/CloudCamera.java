/*
 * Walks a camera through being added to a server account, reporting outcomes to
 * _cloudCameraListener. addCamera validates the account user name, camera name and password, then
 * asks the server how many channels the model has. The other package-visible methods are single
 * steps that the callbacks named in each request can chain: pick or create a zone, register the
 * camera, fetch the PnP URL, write it into the camera's configuration, check settings and wait for
 * the camera to connect. Camera requests set a flag naming the step, then hand CameraHttpTask a
 * three-element array of URL, user name and password. Public methods also change the camera
 * password, test credentials, fetch a snapshot and delete a camera or zone.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import android.net.Uri;
import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.network.http.HttpServerRequest;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoRequest;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CloudCamera extends CameraDevice {

    /**
     * Read only in deleteZone's failure branch. When true, that branch reports a camera-add error
     * and clears the flag.
     */
    boolean _hasBeenZoneCreated = false;
    public static String DEFAULT_CLOUD_USER_NAME = "admin";
    public static String DEFAULT_CLOUD_PASSWORD= "12345";
    public static String CLOUD_CAMERA_BRAND = "CloudCamera";
    /**
     * Static, so it is shared by all CloudCamera instances. addCameraInternal sets it to true, and
     * addCloudCamera reads it to decide whether to send global_url.
     */
    private static boolean _isAddingPnPCamera = true;

    /**
     * Receives the outcomes this class reports directly, through wasCameraAdded,
     * areCameraCredentialsSet or wasZoneDeleted.
     */
    public CameraWizardListener _cloudCameraListener;

    byte[] _snapshotInBytes;

    /**
     * Package-visible step flags. Each is set to true just before its camera request starts, and
     * nothing in this class sets one back to false.
     */
    boolean _checkDefaultPassFlag = false;
    boolean _checkNotDefaultCredentialsFlag = false;
    boolean _setCredentialsFlag = false;
    boolean _retrieveSnapShotFlag = false;

    /**
     * Not assigned in this class. setPnPSettingsOnCloudCamera writes both values into the camera's
     * configuration, and the id is also sent by the wait and delete requests, as "-1" while unset.
     */
    String _cameraKeyFromServer = "";
    Integer _cameraIdFromServer = -1;
    boolean _setPNPSettingsOnCloudCamera = false;

    public CloudCamera() {
        super("", "", "", "", "");
    }

    public CloudCamera(String cameraBrand, String cameraModel, String cameraIp, String cameraMac, String cameraPort) {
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

        // Only the default camera user name is accepted.
        if (!DEFAULT_CLOUD_USER_NAME.equals(_cameraUserName)) {
            if (_cloudCameraListener != null) {
                _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.ERROR_ADDING_CAMERA_DCIV);
            }
            return;
        }

        // The whole name must consist of spaces, ASCII letters, digits, underscores, Unicode
        // letters, apostrophes, hyphens or ampersands. For example "Garage 1" passes and "Cam/1"
        // fails.
        if (cameraName == null || cameraName.length() == 0 || !Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", cameraName)) {
            if (_cloudCameraListener != null) {
                _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_NAME);
            }
        } else if (_cameraUserName == null || _cameraUserName.length() == 0 || !Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraUserName)) {
            if (_cloudCameraListener != null) {
                _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
            }
        } else if (_cameraPassword == null || _cameraPassword.length() <= 4 || _cameraPassword.length() > 32 || !Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraPassword)) {
            if (_cloudCameraListener != null) {
                _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
            }
        } else {
            // Continue with normal flow
            checkVideoServerCloudCamera();
        }
    }

    /**
     *************************************************************************************
     *                               POST A HTTP REQUESTS                                *
     *************************************************************************************
     */

    final void addCloudCamera() {

        HashMap<String, String> cameraData = new HashMap<String, String>();

        cameraData.put("user_id", _userId);
        cameraData.put("session_id", _sessionId);
        cameraData.put("brand", CLOUD_CAMERA_BRAND);
        cameraData.put("model", _model);
        cameraData.put("server_id", "0");
        // Throws NullPointerException if _zoneId is null.
        cameraData.put("folder_id", _zoneId.toString());
        cameraData.put("name", _cameraName);
        cameraData.put("username", _cameraUserName);
        cameraData.put("password", _cameraPassword);
        cameraData.put("channel", "0");

        if (_isAddingPnPCamera) {
            cameraData.put("global_url", "http://" + _serverIp + ":" + _serverHttpsPort);
        }

        cameraData.put("local_url", "http://" + _ip + ":" + _port);
        cameraData.put("auto_connect", "yes");
        // The MAC is sent exactly as stored, colons included.
        cameraData.put("mac", _mac);

        HttpServerRequest addCameraServerRequest = new HttpServerRequest(new CloudCameraKeyCallback(this), _serverIp, _serverHttpsPort, "api/camera/","addCamera", cameraData);
    }

    /**
     * Posts waitForCameratoConnect for _cameraIdFromServer to the server and port given as
     * arguments, not to the stored fields. AddCameraCallback receives the reply.
     */
    final void waitTillCloudCameraAdded(String serverIp, String serverPort) {
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("user_id", this._userId);
        data.put("session_id", this._sessionId);
        data.put("camera_id", String.valueOf(_cameraIdFromServer));

        //-- Make the POST HTTP request
        HttpServerRequest waitForCloudCameraServerRequest = new HttpServerRequest(new AddCameraCallback(this), serverIp, serverPort, "api/camera/", "waitForCameratoConnect", data);
    }


    /**
     * Writes the server connection settings into the camera through configManager.cgi setConfig.
     * It needs _pnpUrl, _cameraIdFromServer and _cameraKeyFromServer to be filled first, and logs
     * in with the stored camera credentials.
     */
    final void setPnPSettingsOnCloudCamera() {
        String pnpCameraUrl = "";
        String [] connectionParams = new String[3];

        // Set the url of the camera
        connectionParams[0] = this._ip;

        if (!connectionParams[0].contains("http://")) {
            connectionParams[0] = "http://" + connectionParams[0];
        }

        if (connectionParams[0].lastIndexOf(":") < 7) {
            connectionParams[0] += ":" + this._port;
        }

        // Splits _pnpUrl into its path, host and port, which become RFileName, RHttpHost and
        // RHttpPort.
        String [] pnpData = setPnpUrlFormat();

        // RRetryTime is drawn at random each call. Math.random() is in [0,1), so (int)(10000.0 *
        // r) is 0 to 9999, and adding 5000 gives 5000 to 14999.
        pnpCameraUrl = "/cgi-bin/configManager.cgi?action=setConfig"
                + "&panasonic.Kind1.Kind=1"
                + "&panasonic.Kind1.NextKind=2"
                + "&panasonic.Kind1.RFileName=" + pnpData[0]
                + "&panasonic.Kind1.RHttpEnable=1"
                + "&panasonic.Kind1.RHttpHost=" + pnpData[1]
                + "&panasonic.Kind1.RHttpMode=0"
                + "&panasonic.Kind1.RHttpPort=" + pnpData[2]
                + "&panasonic.Kind1.RID=" + _cameraIdFromServer
                + "&panasonic.Kind1.RKeepTime=60000"
                + "&panasonic.Kind1.RPassword=" + _cameraKeyFromServer
                + "&panasonic.Kind1.RRetryCount=3"
                + "&panasonic.Kind1.RRetryTime=" + ((int)(10000.0 * Math.random()) + 5000)
                + "&panasonic.Kind1.RSaveEnable=0";

        // Append the pnp camera url
        connectionParams[0] += pnpCameraUrl;

        // Add the camera username and password
        connectionParams[1] = this._cameraUserName;
        connectionParams[2] = this._cameraPassword;

        // Marks the request as the PnP settings write before CameraHttpTask starts.
        _setPNPSettingsOnCloudCamera = true;
        CameraHttpTask setPnpSettingsTask = new CameraHttpTask(this);
        setPnpSettingsTask.execute(connectionParams);
    }



    /**
     * Asks the server for the model's channel count; ChannelCountCallback receives the reply.
     */
    private void checkVideoServerCloudCamera() {

        try {
            HashMap<String, String> data = new HashMap<String, String>();

            data.put("user_id", this._userId);
            data.put("session_id", this._sessionId);
            data.put("brand", CLOUD_CAMERA_BRAND);
            data.put("model", this._model);

            HttpServerRequest getCloudCameraChannelsServerRequest = new HttpServerRequest(new ChannelCountCallback(this), _serverIp, _serverHttpsPort, "api/camera/", "getNrOfChannels", data);

        } catch (Exception ex) {
            // Any exception thrown while building or starting the request is logged and reported
            // as ERROR_ADDING_CAMERA_DC with id -1.
            Log.e("CloudCamera", "Failed to check if the camera is video_server" + ex.toString());

            _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.ERROR_ADDING_CAMERA_DC);
        }
    }

    /**
     * Posts deleteCameraUnauthorized for _cameraIdFromServer. AddCameraFailureCallback holds the
     * given error to report once the server answers.
     */
    final void deleteCameraUnauthorized(CameraWizardError error) {

        HashMap<String, String> data = new HashMap<String, String>();

        data.put("user_id", this._userId);
        data.put("session_id", this._sessionId);
        data.put("camera_id", String.valueOf(_cameraIdFromServer));

        HttpServerRequest deleteCameraServerRequest =  new HttpServerRequest(new AddCameraFailureCallback(this,error), _serverIp, _serverHttpsPort, "api/camera/", "deleteCameraUnauthorized", data);

    }

    /**
     * With a known zone id the camera is registered at once. Otherwise a zone named _zoneName is
     * created, and CloudZoneCallback receives the server's reply.
     */
    final void provideZoneWhereAddCamera() {

        if (_zoneId != null) {
            //--  If zone provided, add the camera to it
            addCloudCamera();
            return;
        } else {

            // If zone name is not specified generate it
            if (_zoneName.equals("")) {
                // Brand and model are joined with no separator, so "Brand" and "Q100" give
                // "BrandQ100".
                _zoneName = _brand + _model;
            }

            HashMap<String, String> zoneData = new HashMap<String, String>();

            zoneData.put("user_id", this._userId);
            zoneData.put("session_id", this._sessionId);
            zoneData.put("name", this._zoneName);

            //-- Make the POST HTTP request
            HttpServerRequest serverRequest = new HttpServerRequest(new CloudZoneCallback(this), _serverIp, _serverHttpsPort, "api/zones/", "addZone", zoneData);
        }
    }

    /**
     * Requests the PnP URL; PnpUrlCallback receives the reply.
     */
    final void getPnPUrl(){

        HashMap<String, String> data = new HashMap<String, String>();

        data.put("user_id", _userId);
        data.put("session_id", _sessionId);
        data.put("version", "1");

        // A channel count above zero marks the camera as a video server. Zero or a negative count
        // sends "no".
        if(_numChannels > 0) {
            data.put("is_video_server", "yes");
        }
        else {
            data.put("is_video_server", "no");
        }

        data.put("brand", CLOUD_CAMERA_BRAND);

        HttpServerRequest getPnPRequest = new HttpServerRequest(new PnpUrlCallback(this), _serverIp,  _serverHttpsPort, "api/firmware/", "getPnPURL", data);
    }

    private void getCameraServerConnectionParameters() {
        // The camera id goes out as text, so "-1" while unset. CloudWaitCallback receives the
        // server information.
        ServerInfoRequest serverInfoRequest = new ServerInfoRequest(_userId, _sessionId, _serverIp,  _serverHttpsPort, "" + _cameraIdFromServer, new CloudWaitCallback(this));
        serverInfoRequest.fetchServerInfo();
    }

    final void evaluateSettingsOnCloudCamera(String serverResponse){
        // A plain substring test: any "admin" in the reply continues to the server-info step, and
        // anything else deletes the camera as unauthorized with ERROR_ADDING_CAMERA_DCIII.
        if(serverResponse.contains("admin")){
            // GET HTTP server information to be used in later for the Cloud the camera pnp connection
            getCameraServerConnectionParameters();
        }else{
            deleteCameraUnauthorized(CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
        }
    }

    private String[] setPnpUrlFormat() {
        String [] pnpUrlFormat = new String[3];
        int index=0;

        index = this._pnpUrl.indexOf("/", 9);
        pnpUrlFormat[0] = this._pnpUrl.substring(index);

        String noHttp = this._pnpUrl.substring(0, index);
        noHttp = noHttp.replace("http://", "");
        noHttp = noHttp.replace("https://", "");
        noHttp = noHttp.replace("/", "");

        // The prefix must carry an explicit port; without a ':' auxVec has one element and
        // auxVec[1] throws ArrayIndexOutOfBoundsException.
        String [] auxVec = noHttp.split(":");

        pnpUrlFormat[1] = auxVec[0];
        pnpUrlFormat[2] = auxVec[1];

        return pnpUrlFormat;
    }

    /**
     *************************************************************************************
     *                               SET CAMERA LISTENER                                 *
     *************************************************************************************
     */

    public void setCloudCameraListener(CameraWizardListener listener) {
        _cloudCameraListener = listener;
    }

    /**
     *************************************************************************************
     *                               SET CAMERA CREDENTIALS                              *
     *************************************************************************************
     */

    public void setCredentialsCloudCamera(String oldUsername, String oldPassword, String newPassword) {

        // Validate the new password
        if (newPassword == null || newPassword.length() <= 4 || newPassword.length() > 32 || !Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++",newPassword)) {

            // Reached when the new password is null, 4 or fewer characters, more than 32
            // characters, or has a character outside the allowed set. No request is sent.
            if (_cloudCameraListener != null) {
                _cloudCameraListener.areCameraCredentialsSet(this,CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
            }

            return;
        }

        String[] connectionParams = new String[3];

        // The password is checked before the user name, so when both are bad, only
        // INVALID_CAMERA_PASSWORD_FORMAT is reported.
        if (!oldUsername.equals(DEFAULT_CLOUD_USER_NAME) ){
            if(_cloudCameraListener != null){
                _cloudCameraListener.areCameraCredentialsSet(this, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
            }
        }else {
            connectionParams[0] = this._ip + ":" + this._port;

            if (!connectionParams[0].contains("http://")) {
                connectionParams[0] = "http://" + connectionParams[0];
            }

            // Uri.encode percent-escapes both passwords, so reserved characters such as '&' cannot
            // break the query string.
            connectionParams[0] += "/cgi-bin/userManager.cgi?action=modifyPassword&name=" + DEFAULT_CLOUD_USER_NAME + "&pwd=" + Uri.encode(newPassword) + "&pwdOld=" + Uri.encode(oldPassword);

            // Add the current username and password
            connectionParams[1] = oldUsername;
            // Logs in with the current user name and password, which must still be valid for the
            // change to be accepted.
            connectionParams[2] = oldPassword;

            _setCredentialsFlag = true;
            CameraHttpTask setCameraCredentialsTask = new CameraHttpTask(this);
            setCameraCredentialsTask.execute(connectionParams);
        }
    }

    /**
     * Starts the process of adding a Cloud camera to a specific zone.
     *
     * @param cameraName: The name for the camera, must be a string with no special characters.
     * @param cameraCloudZoneId: The zoneId where the camera should be added, must be zero or a positive number.
     * @param userID: An string containing the user ID to authenticate the user.
     * @param sessionID: An string containing the user SessionID to authenticate the user.
     * @param serverIp: An string containing the server Ip where the camera will be added.
     * @param httpsServerPort : An string containing the server Https port.
     * @param cameraUserName: An string with the camera user name.
     * @param cameraPassword: An string with the camera password.
     *
     */
    public void addCamera(String cameraName, Integer cameraCloudZoneId, String userID,
                          String sessionID, String serverIp, String httpsServerPort,
                          String cameraUserName, String cameraPassword) {

        // Null or negative ids are reported as INVALID_ZONE_ID before anything is stored. Zero is
        // accepted.
        if (cameraCloudZoneId == null || cameraCloudZoneId < 0) {
            if (_cloudCameraListener != null) {
                _cloudCameraListener.wasCameraAdded(this, -1, CameraWizardError.INVALID_ZONE_ID);
            }

            return;
        }

        addCameraInternal(cameraName, cameraCloudZoneId, "", userID, sessionID, serverIp, httpsServerPort, cameraUserName, cameraPassword);
    }

    /**
     * Starts the process of adding a Cloud camera to a specific zone.
     *
     * @param cameraName: The name for the camera, this can contain spaces.
     * @param cameraCloudZoneName: The name for the CloudZone where the camera should be organized.
     * @param userID: An string containing the user ID to authenticate the user.
     * @param sessionID: An string containing the user SessionID to authenticate the user.
     * @param serverIp: An string containing the server Ip where the camera will be added.
     * @param httpsServerPort : An string containing the server Https port.
     * @param cameraUserName: An string with the camera user name.
     * @param cameraPassword: An string with the camera password.
     *
     */
    public void addCamera(String cameraName, String cameraCloudZoneName, String userID,
                          String sessionID, String serverIp, String httpsServerPort,
                          String cameraUserName, String cameraPassword) {

        // A null zone id makes provideZoneWhereAddCamera create a zone named cameraCloudZoneName.
        addCameraInternal(cameraName, null, cameraCloudZoneName, userID, sessionID, serverIp, httpsServerPort, cameraUserName, cameraPassword);
    }

    /**
     * Tries the default user name and password against getDeviceType. The flag set below tells the
     * two credential checks apart, since both use the same URL.
     */
    public void checkDefaultCameraCredentials() {
        String[] connectionParams = new String[3];

        // Set the url for getting the device type
        connectionParams[0] = this._ip + ":" + this._port;

        if (!connectionParams[0].contains("http://")) {
            connectionParams[0] = "http://" + connectionParams[0];
        }

        connectionParams[0] += "/cgi-bin/magicBox.cgi?action=getDeviceType";

        // Add default username and password.
        connectionParams[1] = DEFAULT_CLOUD_USER_NAME;
        connectionParams[2] = DEFAULT_CLOUD_PASSWORD;

        _checkDefaultPassFlag = true;

        CameraHttpTask checkPasswordTask = new CameraHttpTask(this);
        checkPasswordTask.execute(connectionParams);
    }

    /**
     * Same getDeviceType request as checkDefaultCameraCredentials, but with the caller's
     * credentials and the other flag. Nothing is stored in fields.
     */
    public void checkNotDefaultCameraCredentials(String cameraUserName, String cameraPassword) {
        String[] connectionParams = new String[3];

        // Set the url for getting the device type
        connectionParams[0] = this._ip + ":" + this._port;

        if (!connectionParams[0].contains("http://")) {
            connectionParams[0] = "http://" + connectionParams[0];
        }

        connectionParams[0] += "/cgi-bin/magicBox.cgi?action=getDeviceType";

        // Add the given username and password.
        connectionParams[1] = cameraUserName;
        connectionParams[2] = cameraPassword;

        _checkNotDefaultCredentialsFlag = true;

        CameraHttpTask checkPasswordTask = new CameraHttpTask(this);
        checkPasswordTask.execute(connectionParams);
    }

    /**
     *************************************************************************************
     *                               DELETE ZONE                                         *
     *************************************************************************************
     */

    public void deleteZone(Integer cloudZoneIdFromServer, String userId, String sessionId, String serverIp, String serverPort) {

        // Overwrites the stored session, server and zone fields before building the request, so
        // later steps on this instance use these values.
        try {

            _userId = userId;
            _sessionId = sessionId;
            _serverIp = serverIp;
            _serverHttpsPort = serverPort;
            _zoneId = cloudZoneIdFromServer;

            HashMap<String, String> zoneData = new HashMap<String, String>();

            zoneData.put("user_id", this._userId);
            zoneData.put("session_id", this._sessionId);
            zoneData.put("zone_id", String.valueOf(cloudZoneIdFromServer));

            HttpServerRequest serverRequest = new HttpServerRequest(new DeleteZoneCallback(this), _serverIp, _serverHttpsPort, "api/zones/", "removeZone", zoneData);

        } catch (Exception ex) {
            // An exception while sending is reported as a camera-add failure while
            // _hasBeenZoneCreated is true. Otherwise it is reported as a zone deletion error for
            // _zoneId.
            if(_cloudCameraListener != null) {
                if (_hasBeenZoneCreated) {
                    _cloudCameraListener.wasCameraAdded(this,_cameraIdFromServer,CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
                    _hasBeenZoneCreated = false;
                }else{
                    _cloudCameraListener.wasZoneDeleted(_zoneId,CameraWizardError.ERROR_DELETING_ZONE);
                }
            }
        }
    }

    /**
     *************************************************************************************
     *                               DELETE CAMERA                                       *
     *************************************************************************************
     */

    public void deleteCamera(Integer cameraIdFromServer, String password, String userId, String sessionId, String serverIp, String serverPort) {

        // Overwrites the stored session and server fields. The camera id is passed in and kept by
        // DeleteCameraCallback rather than stored.
        _userId = userId;
        _sessionId = sessionId;
        _serverIp = serverIp;
        _serverHttpsPort = serverPort;

        HashMap<String, String> cameraData = new HashMap<String, String>();

        cameraData.put("user_id", this._userId);
        cameraData.put("session_id", this._sessionId);
        cameraData.put("camera_id", String.valueOf(cameraIdFromServer));
        cameraData.put("password", password);

        HttpServerRequest deleteCameraServerRequest = new HttpServerRequest(new DeleteCameraCallback(this, cameraIdFromServer), _serverIp, _serverHttpsPort, "api/camera/", "deleteCamera", cameraData);
    }

    /**
     * Fetches snapshot.cgi, logging in as the default user with the given password.
     */
    public void getCameraSnapshot(String cameraPassword){

        String [] snapshotUrl;

        // Set the url of the camera
        String cameraUrl = this._ip;
        if ( !this._ip.contains("http://")) {
            cameraUrl = "http://" + this._ip;
        }

        snapshotUrl = new String[3];
        snapshotUrl[0] = cameraUrl + ":" + this._port + "/cgi-bin/snapshot.cgi";
        snapshotUrl[1] = DEFAULT_CLOUD_USER_NAME;
        snapshotUrl[2] = cameraPassword;

        // Marks the request as a snapshot fetch before CameraHttpTask starts.
        _retrieveSnapShotFlag = true;
        CameraHttpTask getSnapshotTask = new CameraHttpTask(this);
        getSnapshotTask.execute(snapshotUrl);
    }
}
