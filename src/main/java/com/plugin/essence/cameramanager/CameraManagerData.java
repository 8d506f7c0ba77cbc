/*
 * A plain mutable holder in which each field is set and read only through its own accessor.
 * Nothing is checked, defaulted or copied, so every value stays null until its setter runs. Every
 * value is kept as a String, port and ids included, and a caller that needs numbers must parse
 * them itself.
 */
package com.plugin.essence.cameramanager;

/**
 * The account, camera and server data that the page hands to setData.
 */
public class CameraManagerData {

	private String accountUsername;
	private String accountPassword;
	private String cameraUsername;
	private String cameraPassword;
	/**
	 * Held separately from cameraPassword, so both passwords can be carried at once and neither
	 * overwrites the other.
	 */
	private String cameraDefaultPassword;
	/**
	 * Stored as text with no range or number check, so an empty or non-numeric port is kept as it
	 * was given.
	 */
	private String serverHttpsPort;
	private String serverIp;
	private String sessionId;
	/**
	 * Like sessionId, a String even when the value is all digits, so no leading zeros are lost.
	 */
	private String userId;

	public void setAccountUsername(String accountUsername) {
		this.accountUsername = accountUsername;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public String getCameraUsername() {
		return cameraUsername;
	}

	public void setCameraUsername(String cameraUsername) {
		this.cameraUsername = cameraUsername;
	}

	public String getCameraPassword() {
		return cameraPassword;
	}

	public void setCameraPassword(String cameraPassword) {
		this.cameraPassword = cameraPassword;
	}

	public String getCameraDefaultPassword() {
		return cameraDefaultPassword;
	}

	public void setCameraDefaultPassword(String cameraDefaultPassword) {
		this.cameraDefaultPassword = cameraDefaultPassword;
	}

	public String getServerHttpsPort() {
		return serverHttpsPort;
	}

	public void setServerHttpsPort(String serverHttpsPort) {
		this.serverHttpsPort = serverHttpsPort;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
