package com.zenvalin.camerastreamerlib.streaming;

/**
 * Receives the results of requests sent to the server.
 */
public interface ServerRequestListener {
	/**
	 * Called whenever the result of a request is available to be processed.
	 * 
	 * @param result the result of a request to the server.
	 */
	public void onRequestResult(ServerRequestResult result);
}
