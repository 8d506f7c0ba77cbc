/*
 * Runs one HttpServerRequest's network call as an AsyncTask: doInBackground fetches and parses,
 * and onPostExecute reports to the listener. The two phases share state through owner.response and
 * the exception field, which the background step writes and the post step reads.
 */
package com.zenvalin.camera_sniffer_android_lib.network.http;

import android.os.AsyncTask;
import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.RestRequest;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.RestResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.XmlTreeParser;

import org.apache.http.client.HttpClient;

/*
 * Handler Class, which handles the http request asynchronously
 * for timeout and threading reasons
 */
class RequestTask extends AsyncTask<String,Void,String>
{
	final HttpServerRequest owner;
	/**
	 * Set when the success branch of doRequest throws; handleResult clears it and calls onFailure.
	 */
	Exception exception = null;

	RequestTask(HttpServerRequest request)
	{
		this.owner = request;
	}

	/**
	 * Uses only the first URL and builds a fresh client with the owner's timeout. The returned
	 * string is always empty, since the result travels through owner.response.
	 */
	protected String doRequest(String... urls)
	{
		RestRequest restRequest = new RestRequest(urls[0]);
		HttpClient httpClient = HttpServerRequest.createHttpClient(this.owner.requestTimeoutMillis);
		RestResponse response = restRequest.execute(httpClient);
		try
		{			      
			// On a failed exchange or a cancelled task nothing is parsed, so owner.response stays
			// null and the listener gets onResponse(null) instead of onFailure.
			if (response.isSuccess() && !isCancelled())
			{
				Log.d("SendRequestServer", "Content: " + response.getContent());

				// Parse the received xml content.
				XmlTreeParser parser = new XmlTreeParser();
				this.owner.response = new ApiResponse(parser.parse(response.getContent()));
			}
		}
		catch (Exception e)
		{
			this.exception = e;
		}
		return new String();
	}

	/**
	 * onFailure is chosen only for an exception caught in doRequest; every other outcome goes to
	 * onResponse.
	 */
	protected void handleResult(String resp)
	{
		if (this.exception != null)
		{
			Log.e("SendRequestServer", "Failed to handle server: " + exception.toString());
			this.exception = null;
			if(this.owner.listener != null)
			{	
				this.owner.listener.onFailure();
			}
		}
		else
		{
			if(this.owner.listener != null)
			{
				this.owner.listener.onResponse(this.owner.response);
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return this.doRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.handleResult(result);
	}
}
