package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.util.Log;

import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * This is a more convenient http response, which abstracts away the
 * interface exposed by apache.
 */
public class RestResponse implements Serializable
{
	/**
	 * The return code from the http request.
	 */
	private int statusCode=-1;

	/**
	 * The content data of the http response.
	 */
	private String content;

	/**
	 * The length of the content data.
	 */
	private long contentLength=-1;

	/**
	 * The type of the content.
	 */
	private String contentType;

	/**
	 * False if the http request encountered some error or was not completed.
	 */
	private boolean success=false;

	/**
	 * The http status line common types are OK, Forbidden etc.
	 */
	private String reasonPhrase;

	/**
	 * A flag indicating whether this response came from the cache.
	 */
	private boolean cached=false;

	/**
	 * Reads the status line and content type of the given apache response.
	 */
	public RestResponse(HttpResponse httpResponse)
	{
		// A null response, from a transport failure, leaves success false and statusCode -1.
		if(httpResponse != null) 
		{
			try
			{
				StatusLine statusLine = httpResponse.getStatusLine();
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null)
				{
					Header contentTypeHeader = entity.getContentType();
					if (contentTypeHeader != null)
					{
						this.setContentType(contentTypeHeader.getValue());
					}
				}
				this.setReasonPhrase(statusLine.getReasonPhrase());
				this.setStatusCode(statusLine.getStatusCode());
				// success means a status line was read, not that the status was 2xx. A 404 or 500
				// also sets it, so the status code has to be checked separately.
				this.setSuccess(true);
			}
			catch(Exception e)
			{
				// If reading throws, values set before that point stay, and success stays false.
				Log.e("RestResponse", "Can't get http response", e);
			}
		}
	}

	/**
	 * Get the HTTP content as a String.
	 */
	public String getContent()
	{
		// Null until setContent. RestRequest calls it only after a response has arrived.
		return this.content;
	}

	/**
	 * Set the HTTP return code.
	 */
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * Store the HTTP content of the RestResponse.
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * Flag indicating whether the http request completed.
	 * @param success true if a response was received.
	 */
	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	/**
	 * Store the given value as content type. See http.
	 */
	public void setContentType(String value)
	{
		this.contentType = value;
	}

	/**
	 * Boolean indicating whether the requist completed successfully.
	 */
	public boolean isSuccess()
	{
		return this.success;
	}

	/**
	 * Set the status line of the http response.
	 * @param value The status line, common cases are OK, Forbidden
	 */
	public void setReasonPhrase(String value)
	{
		this.reasonPhrase = value;
	}
}
