package com.zenvalin.camerastreamerlib.streaming;

/**
 * Result of an asynchronous request to the server.
 */
public enum ServerRequestResult {
	SERVER_REQUEST_OK,
	SERVER_REQUEST_NOT_OK
}
