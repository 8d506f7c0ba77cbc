package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The class for actually running the http requests.
 */
public class RestRequest
{
	/**
	 * The complete url to be fetched.
	 */
	private String url = "";

	/**
	 * The method supported by the REST API.
	 */
	private String method = "GET";

	/**
	 * The added headers for the http request.
	 */
	private HashMap headers = null;

	/**
	 * The added body for the http request.
	 */
	private HttpEntity body = null;

	/**
	 * A flag specifying whether caching is enabled.
	 */
	private boolean cacheEnabled = false;

	/**
	 * A flag specifying whether we allow only cache or not.
	 */
	private boolean cacheOnly = false;

	/**
	 * The maximum age of a cache record.
	 */
	private long cacheMaxAge = -1;

	/**
	 * How long it waits for connection till Timeout.
	 */
	private int connectTimeout = 30000;

	/**
	 * The socket timeout.
	 */
	private int socketTimeout = 30000;

	/**
	 * @param url The complete url to be fetched.
	 */
	public RestRequest(String url)
	{
		Log.d("RestRequest", url);

		this.url = url;
	}

	/**
	 * Always returns null, so execute always goes to the network.
	 */
	private RestResponse getCachedResponse()
	{
		return null;
	}

	/**
	 * A read failure is only logged, and whatever was read so far is returned. A response without
	 * an entity therefore gives "" rather than null.
	 */
	private String readEntity(HttpEntity entity)
	{
		ByteArrayOutputStream tmpbuf = new ByteArrayOutputStream();
		try
		{
			InputStream is = new FullySkippingInputStream(entity.getContent());
			byte data [] = new byte[1024];
			int count;
			// read returns -1 at end of stream, which ends the loop. A 1024-byte buffer never gets
			// 0 from a blocking read.
			while ((count=is.read(data)) > 0)
			{
				tmpbuf.write(data, 0, count);
			}
			if (is != null) is.close ();
			// Marks the entity as consumed so the client can release its connection.
			entity.consumeContent();
		}
		catch (Exception e)
		{
			Log.e("RestRequest", "Failed adding to cache: ", e);
		}
		return tmpbuf.toString();
	}

	/**
	 * Execute the http request. This class delegates connecting to the client,
	 * making the query, and parsing results in an {@link RestResponse} to this method.
	 * @param client The http client
	 * @return The http response.
	 */
	public RestResponse execute(HttpClient client)
	{
		RestResponse response = this.getCachedResponse();
		if(response == null)
		{
			try
			{
				HttpRequestBase request = null;
				// method starts as GET and this class has no setter for it, so requests are built
				// as HttpGet.
				if (this.method.equals("GET"))
				{
					request = new HttpGet(this.url);
				}
				else if (this.method.equals("POST"))
				{
					HttpPost req = new HttpPost(this.url);
					if (this.body != null)
					{
						req.setEntity(this.body);
					}
					request = req;
				}
				else if (this.method.equals("PUT"))
				{
					HttpPut req = new HttpPut(this.url);
					if (this.body != null)
					{
						req.setEntity(this.body);
					}
					request = req;
				}
				else if (this.method.equals("DELETE"))
				{
					request = new HttpDelete(url);
				}

				// headers starts null and this class has no setter for it.
				if (this.headers != null)
				{
					Set keys = this.headers.keySet();
					Iterator it = keys.iterator();
					while (it.hasNext())
					{
						String key = (String)it.next();
						String value = (String)this.headers.get(key);
						request.addHeader(key, value);
					}
				}

				try
				{
					// Non-2xx statuses still come back as responses here; only transport errors
					// throw.
					HttpResponse httpResponse = client.execute(request);
					response = new RestResponse(httpResponse);
					response.setContent(readEntity(httpResponse.getEntity()));
				}
				catch (Exception e)
				{
					Log.w("RestRequest", "Internet connection failed:", e);
					// A transport failure still yields a RestResponse, with success false, so the
					// caller sees isSuccess() false rather than null.
					response = new RestResponse(null);
					response.setReasonPhrase("No Internet connection and no cached version.");
				}
			}
			catch(Exception e)
			{
				// Reached only if building the request throws. The caller then receives null.
				Log.w("RestRequest", "Internet connection failed:", e);
			}
		}
		return response;
	}
}
