/*
 * Holds user, session, camera and target address. fetchServerInfo sends getCameraServer under
 * api/camera/ with user_id, session_id and camera_id as query parameters, and ServerInfoCallback
 * forwards the reply to the listener.
 */
package com.zenvalin.camera_sniffer_android_lib.network.server;

import com.zenvalin.camera_sniffer_android_lib.network.http.HttpServerRequest;

import java.util.HashMap;

public class ServerInfoRequest 
{
	private String userId;

	private String sessionId;

	private String host;

	private String port;

	private String cameraId;

	/**
	 * Read only when the reply arrives, so replacing it before then changes who receives the
	 * result.
	 */
	public ServerInfoListener listener;

	public ServerInfoRequest(String userId, String sessionId, String globalIp, String httpsPort, String cameraId, ServerInfoListener listener)
	{
		this.userId = userId;
		this.sessionId = sessionId;
		this.host = globalIp;
		this.port = httpsPort;
		this.cameraId = cameraId;
		this.listener = listener;
	}

	/**
	 * Each call sends a new, independent request.
	 */
	public void fetchServerInfo()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("session_id", sessionId);
		params.put("camera_id", cameraId);

		new HttpServerRequest(new ServerInfoCallback(this), 
				host, port, "api/camera/", "getCameraServer", params);
	}
}
