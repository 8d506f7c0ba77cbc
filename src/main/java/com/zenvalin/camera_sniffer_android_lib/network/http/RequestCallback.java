package com.zenvalin.camera_sniffer_android_lib.network.http;

import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

/**
 * Both methods are called from onPostExecute, so implementations run on the UI thread.
 */
public interface RequestCallback
{
	/**
	 * Method called when the request finishes without an error.
	 * @param response The parsed response, may be null.
	 */
	void onResponse(ApiResponse response);

	/**
	 * Method called when the request fails.
	 */
	void onFailure();
}
