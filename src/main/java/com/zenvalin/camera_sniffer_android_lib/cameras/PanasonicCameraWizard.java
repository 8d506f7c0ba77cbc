/*
 * Adds a network camera to a remote server as a chain of asynchronous steps. Each step is started
 * by a method here and handed to a callback object or CameraCredentialsTask that holds this
 * instance. The public add methods validate the name and credentials and then request the channel
 * count. Further methods request a PnP URL, create a zone when no id is given, create the camera
 * on the server, push admin and HTTP server settings to the camera, and wait for it to connect.
 * State lives in instance fields, so later steps read what earlier ones stored: addCameraToServer
 * needs _zoneId, and configureHttpServer needs cameraId, cameraKey and _pnpUrl.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

import android.net.Uri;
import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.network.http.HttpServerRequest;
import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoListener;
import com.zenvalin.camera_sniffer_android_lib.network.server.ServerInfoRequest;
import com.zenvalin.camera_wizard.CameraDevice;
import com.zenvalin.camera_wizard.CameraWizardError;
import com.zenvalin.camera_wizard.CameraWizardListener;

import java.util.HashMap;
import java.util.regex.Pattern;

public class PanasonicCameraWizard extends CameraDevice {
	
	/**
	 * Login pairs used by fetchCameraName for the first probe: the ALT pair for legacy models and
	 * the DEFAULT pair for all others. They are public and non-final, so other code can replace
	 * them before that call.
	 */
	public static String ALT_USERNAME = "root123";
	public static String ALT_PASSWORD = "admin123";
	public static String DEFAULT_USERNAME = "admin";
	public static String DEFAULT_PASSWORD = "12345";
	/**
	 * Static, so a single flag is shared by every instance. validateAndAddCamera sets it true, and
	 * addCameraToServer sends global_url only while it is true.
	 */
	private static boolean globalUrlEnabled  = true;
	
    /**
     * Each flag is set true just before its CameraCredentialsTask starts. cameraNameRequested is
     * set by fetchCameraName, cameraNameWithCredentialsRequested by checkCameraCredentials, and
     * adminSetRequested by setAdminCredentials.
     */
    boolean cameraNameRequested = false;
 	boolean cameraNameWithCredentialsRequested = false;
	boolean adminSetRequested = false;
	
	byte[] imageBuffer;
	public CameraWizardListener listener;
	
	boolean snapshotPending = false;
	/**
	 * cameraKey and cameraId are filled from the addCamera reply in CameraCreateCallback. A
	 * cameraId of -1 means no camera exists on the server yet, and handleFailure relies on this to
	 * decide whether a delete request is needed.
	 */
	String cameraKey = "";
	Integer cameraId = -1;

	/**
	 * With an empty model, isLegacyModel returns false, so the newer credential rules and URLs
	 * apply.
	 */
	public PanasonicCameraWizard() {
		super("", "", "", "", "");
	}

	public PanasonicCameraWizard(String brand, String model, String ip, String mac, String port) {
		super(brand, model, ip, mac, port);
	}	

	/**
	 * Validates the camera name and the camera credentials, then starts adding the camera.
	 * A null zone id means a zone is created from the zone name first.
	 */
	private void validateAndAddCamera(
			String cameraName,
			Integer zoneId,
			String zoneName,
			String userId, 
			String sessionId, 
			String serverIp, 
			String serverPort,
			String cameraUserName,
			String cameraPassword) {

		// Stored before validation because later steps in the chain read these fields instead of
		// parameters.
		_cameraName = cameraName;
		_zoneId = zoneId;
		_zoneName = zoneName;
		
		_userId = userId;
		_sessionId = sessionId;
		_serverIp = serverIp;
		_serverHttpsPort = serverPort;
		_cameraUserName = cameraUserName;
		_cameraPassword = cameraPassword;
		
		// Re-armed on every add attempt. The flag is static, so this affects all instances.
		globalUrlEnabled = true;

		// The pattern accepts one or more spaces, ASCII letters, digits, underscores, Unicode
		// letters, apostrophes, hyphens and ampersands. The possessive ++ never backtracks. The
		// first failing check is reported to the listener with id -1, and no request is made.
		if((_cameraName == null) || (_cameraName.length() == 0) || (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraName))) {
			if(listener != null) {
				listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_NAME);
			}
		} else if (isLegacyModel() && ((_cameraUserName == null)
				|| (_cameraUserName.length() < 6 || _cameraUserName.length() > 15)
				|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraUserName) ) )
				) {
			// Legacy models need 6 to 15 characters for the user name and password, while other
			// models need 4 to 15. For example, the four-character name cam1 fails here on a
			// legacy model but passes the later non-legacy check.
			if(listener != null) {
				listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
			}
		} else if (isLegacyModel() && ((_cameraPassword == null) 
				|| (_cameraPassword.length() < 6 || _cameraPassword.length() > 15)
				|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraPassword) )
				) 
				) {
			if(listener != null) {
				listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
			}
		} else if (!isLegacyModel() && ((_cameraUserName == null) 
				|| (_cameraUserName.length() < 4 || _cameraUserName.length() > 15)
				|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraUserName) )
				) 
				) {
			if(listener != null) {
				listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
			}
		} else if (!isLegacyModel() && ((_cameraPassword == null) 
				|| (_cameraPassword.length() < 4 || _cameraPassword.length() > 15)
				|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", _cameraPassword) )
				) 
				) {
			if(listener != null) {
				listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
			}			
		} else {
			// All checks passed, so the chain starts with the channel-count request.
			fetchChannelCount();
			
		}
		
	}
	
	/**
	 * Asks getNrOfChannels about this brand and model and hands the reply to
	 * PanasonicChannelCountCallback. If building the request throws, the exception is logged and
	 * reported as ERROR_ADDING_CAMERA_DC.
	 */
	private void fetchChannelCount() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", _userId);
			params.put("session_id", _sessionId);
			params.put("brand", _brand);
			params.put("model", _model);

			RequestCallback callback = new PanasonicChannelCountCallback(this);
			new HttpServerRequest(callback, _serverIp, _serverHttpsPort, "api/camera/", "getNrOfChannels", params);
		}
		catch (Exception e) {
			Log.e("PanasonicCamera", "Failed to check if the camera is video_server" + e.toString());
			
			listener.wasCameraAdded(this, -1,
					CameraWizardError.ERROR_ADDING_CAMERA_DC);
		}
	}

	// Checks the camera's reply for the expected user, then configures the camera's HTTP server settings.
	void verifyCredentialsAndConfigureServer(String result) {
		// Passes when either user name appears anywhere in the reply as a substring. A reply
		// containing neither is reported as ERROR_ADDING_CAMERA_DCIII, and handleFailure deletes
		// the server camera if cameraId is set.
		if (!result.contains("admin") && !result.contains("root123")) {
			handleFailure(CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
		} else {
			configureHttpServer();
		}
	}

	// Checks the camera's reply for the expected user, then waits for the camera to connect to the server.
	final void verifyCredentialsAndConnect(String result) {
		// Uses the same substring test as verifyCredentialsAndConfigureServer with the branches
		// swapped. On success it moves on to the server-info lookup.
		if ((result.contains("admin") || result.contains("root123"))) {
			startCameraConnectionWait();
		} else {
			handleFailure(CameraWizardError.ERROR_ADDING_CAMERA_DCIII);
    	}
	}
	
	/**
	 * Uses the address and port from the server-info reply rather than the stored _serverIp. It
	 * sends the cameraId set by CameraCreateCallback, and only legacy models add use_pnp2=false.
	 */
	final void waitForConnection(String serverIp, String serverPort) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", _userId);
		params.put("session_id", _sessionId);
		params.put("camera_id", String.valueOf(cameraId));
		if(isLegacyModel()) {
			params.put("use_pnp2", "false");
		}

		RequestCallback callback = new CameraConnectedCallback(this);
		new HttpServerRequest(callback, serverIp, serverPort, "api/camera/", "waitForCameratoConnect",
				params);
	}
	
	/**
	 * Sends version 1 for legacy models and 2 otherwise. is_video_server is yes only when
	 * _numChannels is above 0, so a count of 0 sends no. PanasonicPnpUrlCallback handles the
	 * reply.
	 */
	final void requestPnpUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", _userId);
		params.put("session_id", _sessionId);
		if(isLegacyModel()) {
			params.put("version", "1");
		} else {
			params.put("version", "2");
		}
		if(_numChannels > 0) {
			params.put("is_video_server", "yes");
		} else {
			params.put("is_video_server", "no");
		}
		params.put("brand", _brand);

		RequestCallback callback = new PanasonicPnpUrlCallback(this);
		new HttpServerRequest(callback, _serverIp, _serverHttpsPort, "api/firmware/", "getPnPURL",
				params);
	}
	
	/**
	 * With a zone id, the camera is added at once. Without one, a zone is created first and
	 * PanasonicZoneIdCallback handles the reply. An empty zone name becomes brand plus model, so
	 * brand X and model Y give XY.
	 */
	final void ensureZoneThenAddCamera() {
		if (_zoneId != null) {
			addCameraToServer();
		} else {
			if(_zoneName.equals(""))
			{
				_zoneName = _brand + _model;
			}
	
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", _userId);
			params.put("session_id", _sessionId);
			params.put("name", _zoneName);
	
			RequestCallback callback = new PanasonicZoneIdCallback(this);
			new HttpServerRequest(callback, _serverIp, _serverHttpsPort, "api/zones/", "addZone", params);
		}
	}
	
	/**
	 * Requires a non-null _zoneId, because folder_id is built with toString. CameraCreateCallback
	 * stores the id and key returned by addCamera.
	 */
	final void addCameraToServer() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", _userId);
		params.put("session_id", _sessionId);
		params.put("brand", _brand);
		params.put("model", _model);
		params.put("server_id", "0");
		params.put("folder_id", _zoneId.toString());
		params.put("name", _cameraName);
		params.put("username", _cameraUserName);
		params.put("password", _cameraPassword);
		// channel is -1 for legacy models and 0 for all others.
		if(isLegacyModel()) {
			params.put("channel", "-1");
		} else {
			params.put("channel", "0");
		}
		// global_url combines the stored server address and port. local_url is the camera's own ip
		// and port.
		if(globalUrlEnabled) {
			params.put("global_url", "http://" + _serverIp + ":"
					+ _serverHttpsPort);
		}
		params.put("local_url", "http://" + _ip + ":" + _port);
		params.put("auto_connect", "yes");
		// Colons in the MAC become hyphens, so aa:bb:cc is sent as aa-bb-cc.
		params.put("mac", _mac.replace(":", "-"));

		RequestCallback callback = new CameraCreateCallback(this);
		new HttpServerRequest(callback, _serverIp, _serverHttpsPort, "api/camera/", "addCamera", params);
	}
	
	/**
	 * Sets the stored camera user name and password as the camera's admin account. Both values are
	 * URL-encoded by Uri.encode, and the task logs in with the same pair. adminSetPending is
	 * raised before the task starts.
	 */
	final void setAdminOnCamera() {
		adminSetPending = true;

		String url = _ip + ":" + _port;
		if (!url.contains("http://")) {
			url = "http://" + url;
		}
		url = url + "/Set?Func=Admin&Kind=1&ID=" + Uri.encode(_cameraUserName) + "&Pass="
				+ Uri.encode(_cameraPassword) + "&Mode=3";

		String[] inputParams = new String[3];
		inputParams[0] = url;
		inputParams[1] = _cameraUserName;
		inputParams[2] = _cameraPassword;

		new CameraCredentialsTask(this).execute(inputParams);
	}
	
	/**
	 * Points the camera's remote HTTP client (HttpSvrIfFacAdj) at the host, port and file taken
	 * from the PnP URL, with cameraId as RID and cameraKey as RPassword.
	 */
	final void configureRemoteHttp() {
		String url = _ip;
		if (!url.contains("http://")) {
			url = "http://" + url;
		}
		// Once the scheme is added, the colon of http: sits at index 4. A value below 7 therefore
		// means _ip has no port of its own, and _port is appended. An ip that already ends in :80
		// has its colon at 7 or later and is left as is.
		if (url.lastIndexOf(":") < 7) {
			url = url + ":" + _port;
		}

		String[] httpServer = parsePnpUrl();

		url = url + "/Set?Func=HttpSvrIfFacAdj&Kind=1&RHttpEnable=1&RHttpHost="
				+ httpServer[1] + "&RHttpPort=" + httpServer[2] + "&RFileName="
				+ httpServer[0] + "&RID=" + cameraId + "&RPassword="
				+ cameraKey + "&RKeepTime=60000&RRetryTime=5000";

		String[] inputParams = new String[3];
		inputParams[0] = url;
		inputParams[1] = _cameraUserName;
		inputParams[2] = _cameraPassword;

		httpSettingsPending = true;
		new CameraCredentialsTask(this).execute(inputParams);
	}
	
	// Splits the PnP URL into file name, host and port.
	private String[] parsePnpUrl() {
		String[] httpServer = new String[3];

		String pnpHost = _pnpUrl;
		int trimPoint = pnpHost.indexOf("/", 9);
		httpServer[0] = pnpHost.substring(trimPoint);

		pnpHost = pnpHost.substring(0, trimPoint);
		pnpHost = pnpHost.replace("http://", "");
		pnpHost = pnpHost.replace("https://", "");
		pnpHost = pnpHost.replace("/", "");
		// For a host part of h:81, index 1 becomes h and index 2 becomes 81.
		String[] pnpParts = pnpHost.split(":");
		httpServer[1] = pnpParts[0];
		httpServer[2] = pnpParts[1];

		return httpServer;
	}
	
	/**
	 * setAdminOnCamera, configureRemoteHttp and configureHttpServer raise these flags, in that
	 * order, just before their CameraCredentialsTask starts.
	 */
	boolean adminSetPending = false;
	boolean httpSettingsPending = false;
	boolean httpServerPending = false;
	
	/**
	 * Works like configureRemoteHttp but uses Func=HttpServer and adds RSaveEnable=1. It is
	 * reached from verifyCredentialsAndConfigureServer once the reply shows an expected user.
	 */
	private void configureHttpServer() {
		String url = _ip;
		if (!url.contains("http://")) {
			url = "http://" + url;
		}
		if (url.lastIndexOf(":") < 7) {
			url = url + ":" + _port;
		}

		String[] httpServer = parsePnpUrl();

		url = url + "/Set?Func=HttpServer&Kind=1&RHttpEnable=1&RHttpHost="
				+ httpServer[1] + "&RHttpPort=" + httpServer[2] + "&RFileName="
				+ httpServer[0] + "&RID=" + cameraId + "&RPassword="
				+ cameraKey + "&RKeepTime=60000&RRetryTime=5000&RSaveEnable=1";

		String[] inputParams = new String[3];
		inputParams[0] = url;
		inputParams[1] = _cameraUserName;
		inputParams[2] = _cameraPassword;

		httpServerPending = true;
		new CameraCredentialsTask(this).execute(inputParams);
	}
	
	// Looks up the server the camera connects to, then waits for the connection.
	private void startCameraConnectionWait() {

		// The lookup is keyed by cameraId. ConnectionWaitCallback then calls waitForConnection
		// with the returned address and HTTPS port.
		ServerInfoListener callback = new ConnectionWaitCallback(this);
		new ServerInfoRequest(_userId, _sessionId, _serverIp, _serverHttpsPort,
				String.valueOf(cameraId), callback).fetchServerInfo();
	}
	
	/**
	 * Sends fixed video settings for cameraId to setCameraDetails, and CameraFailureCallback
	 * handles the reply. CameraConnectedCallback calls this only for legacy models, after the
	 * camera has connected.
	 */
	final void applyCameraDetails() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", _userId);
		params.put("session_id", _sessionId);
		params.put("camera_id", String.valueOf(cameraId));
		params.put("zoom_global", "NORMAL");
		params.put("zoom_local", "QUALITY");
		params.put("live_video_mode", "jpeg");
		params.put("live_mjpeg_quality", "-1");
		params.put("validate_rec_stream", "false");

		RequestCallback callback = new CameraFailureCallback(this);
		new HttpServerRequest(callback, _serverIp, _serverHttpsPort,
				"api/camera/", "setCameraDetails", params);
	}
	
	/**
	 * Sets PIR detection level 2 for cameraId, and CameraSuccessCallback handles the reply.
	 */
	final void enablePirDetection() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", _userId);
		params.put("session_id", _sessionId);
		params.put("camera_id", String.valueOf(cameraId));
		params.put("pir_level", "2");

		RequestCallback callback = new CameraSuccessCallback(this);
		new HttpServerRequest(callback, _serverIp, _serverHttpsPort,
				"api/motrec/", "setPIRDetectionSettings", params);
	}
	
	/**
	 * Check to make sure the camera model is one of the legacy models which do not have the
	 * same login requirements as the other DC cameras.
	 * @return true if the camera model is uses the old style credential checks.
	 */
	final boolean isLegacyModel() {
		// This is a substring test, so a model name containing any of the three markers anywhere
		// counts as legacy.
		if(_model.contains("BL-C") || _model.contains("BB-HCM") || _model.contains("BB-HCE")) {
			return true;
		}		
		return false;
	}

	/**
	 * This makes a first attempt to log in to the camera using the default Panasonic
	 * credentials for the camera.
	 *  
	 */
	public void fetchCameraName() {
		String url = _ip + ":" + _port;
		if (!url.contains("http://")) {
			url = "http://" + url;
		}
		// Legacy models are probed with a CameraName query, and others by loading the live page.
		if(isLegacyModel()) {
			url = url + "/Get?Func=CameraName&Kind=1";
		} else {
			url = url + "/live/index.html";
		}	

		String[] inputParams = new String[3];
		inputParams[0] = url;
		if(isLegacyModel()) {
			inputParams[1] = ALT_USERNAME;
			inputParams[2] = ALT_PASSWORD;
		} else {
			inputParams[1] = DEFAULT_USERNAME;
			inputParams[2] = DEFAULT_PASSWORD;
		}

		cameraNameRequested = true;
		new CameraCredentialsTask(this).execute(inputParams);
	}

	public void setListener(CameraWizardListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a zone id of 0 or more is accepted, and null or negative ids report INVALID_ZONE_ID.
	 * The zone name is passed empty, but because the id is set, ensureZoneThenAddCamera adds the
	 * camera directly.
	 */
	public void addCameraWithZone(String cameraName, Integer zoneId, String userId, String sessionId, String serverIp, String serverPort, String cameraUserName, String cameraPassword) {
		if (zoneId != null && (zoneId >= 0)) {
			validateAndAddCamera(cameraName, zoneId, "", userId, sessionId,
					serverIp, serverPort, cameraUserName, cameraPassword);
		} else if (listener != null) {
			listener.wasCameraAdded(this, -1, CameraWizardError.INVALID_ZONE_ID);
		}
	}

	/**
	 * Uses the same probe URL as fetchCameraName but logs in with the caller's user name and
	 * password, and raises cameraNameWithCredentialsRequested instead.
	 */
	public void checkCameraCredentials(String cameraUserName, String cameraPassword) {
		String url = _ip + ":" + _port;
		if (!url.contains("http://")) {
			url = "http://" + url;
		}
		if(isLegacyModel()) {
			url = url + "/Get?Func=CameraName&Kind=1";
		} else {
			url = url + "/live/index.html";
		}
		
		String[] inputParams = new String[3];
		inputParams[0] = url;
		inputParams[1] = cameraUserName;
		inputParams[2] = cameraPassword;

		cameraNameWithCredentialsRequested = true;
		new CameraCredentialsTask(this).execute(inputParams);
	}	
	
	/**
	 * Checks the new admin password first and the user name second, using the same pattern and
	 * length rules as adding (6 to 15 for legacy, 4 to 15 otherwise). A null password counts as a
	 * password format error. Results go to areCameraCredentialsSet.
	 */
	public void setAdminCredentials(String cameraUserName,
			String cameraPassword, String adminPwd) {
		
		if((adminPwd == null) 
				|| (isLegacyModel() && 
						((adminPwd.length() < 6 || adminPwd.length() > 15)
								|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", adminPwd) ) 
						))
				||
				(!isLegacyModel() && 
						((adminPwd.length() < 4 || adminPwd.length() > 15)
								|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", adminPwd) ) 
						))
				) {
			if(listener != null) {
				listener.areCameraCredentialsSet(this, CameraWizardError.INVALID_CAMERA_PASSWORD_FORMAT);
			}
		} else if ((isLegacyModel() && ((cameraUserName == null)
				|| (cameraUserName.length() < 6 || cameraUserName.length() > 15)
				|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", cameraUserName) ) ) )
				||
				(!isLegacyModel() && ((cameraUserName == null)
						|| (cameraUserName.length() < 4 || cameraUserName.length() > 15)
						|| (!Pattern.matches("[ a-zA-Z_0-9\\p{L}'\\-\\&]++", cameraUserName) ) ) )
				) {
			if(listener != null) {
				listener.areCameraCredentialsSet(this, CameraWizardError.INVALID_CAMERA_USERNAME_FORMAT);
			}
		} else {
			String url = _ip + ":" + _port;
			if (!url.contains("http://")) {
				url = "http://" + url;
			}
			
			String[] inputParams = new String[3];
			inputParams[0] = url;
			inputParams[1] = cameraUserName;
			inputParams[2] = cameraPassword;
			// The URL makes adminPwd the new password for cameraUserName, while the task logs in
			// with cameraPassword.
			inputParams[0] = url + "/Set?Func=Admin&Kind=1&ID="
					+ Uri.encode(inputParams[1]) + "&Pass=" + Uri.encode(adminPwd) + "&Mode=3";

			adminSetRequested = true;
			new CameraCredentialsTask(this).execute(inputParams);
		}
	}
	
	/**
	 * Passes a null zone id, so ensureZoneThenAddCamera creates a zone named zoneName, or brand
	 * plus model when the name is empty.
	 */
	public void addCameraWithoutZone(String cameraName, String zoneName, String userId, String sessionId, String serverIp, String serverPort, String cameraUserName, String cameraPassword) {
		validateAndAddCamera(cameraName, null, zoneName, userId, sessionId, serverIp, serverPort, cameraUserName, cameraPassword);
	}
	
	
	// Reports an error; a camera already created on the server is deleted there first.
	void handleFailure(CameraWizardError error) {
		// -1 means no camera was created on the server, so the error goes straight to the listener
		// with that id.
		if (cameraId == -1) {
			if (listener != null) {
				listener.wasCameraAdded(this, cameraId, error);
			}
		} else {
			// Otherwise the created camera is removed through deleteCameraUnauthorized, and the
			// error is handed to CameraAddErrorCallback along with that reply.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", _userId);
			params.put("session_id", _sessionId);
			params.put("camera_id", String.valueOf(cameraId));

			RequestCallback callback = new CameraAddErrorCallback(this, error);
			new HttpServerRequest(callback, _serverIp, _serverHttpsPort,
					"api/camera/", "deleteCameraUnauthorized", params);
		} 
	}
}
