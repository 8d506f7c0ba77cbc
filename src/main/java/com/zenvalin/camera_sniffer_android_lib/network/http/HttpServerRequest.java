/*
 * Builds an https URL from host, port, base path, resource and a URL-encoded query, and starts a
 * RequestTask on it from the constructor, so creating the object sends the request. RequestTask
 * calls createHttpClient with this request's timeout, stores the parsed ApiResponse in the
 * response field and then reports to the listener. The static httpClient holds the client most
 * recently created by any request, and shutdown closes its connection manager.
 */
package com.zenvalin.camera_sniffer_android_lib.network.http;

import android.util.Log;

import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.EasySSLSocketFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A class for handling http requests. Sets up parameters and executes
 * definitions. Encapsulates the callback listener and http query
 * setup.
 */
public class HttpServerRequest
{
	/**
	 * Default timeout for the connect and for each read, 30000 ms being 30 s. A request takes it
	 * unless its constructor is given another; RequestTask builds the client with the request's.
	 */
	public static int timeoutMillis = 30000;

	/**
	 * Receives onResponse or onFailure from RequestTask; when null, the result is dropped because
	 * RequestTask checks for null before calling.
	 */
	public RequestCallback listener;

	/** This request's timeout: the default, or the one given to its constructor. */
	int requestTimeoutMillis = timeoutMillis;

	/**
	 * Written by RequestTask only when the HTTP exchange succeeded and the XML parsed; otherwise
	 * it stays null and onResponse receives null.
	 */
	ApiResponse response;
	/**
	 * Shared by all instances and replaced on every createHttpClient call, so shutdown reaches
	 * only the latest client.
	 */
	private static HttpClient httpClient = null;

	public HttpServerRequest(RequestCallback listener,
			String host, String port, String basePath, String resource, Map params)
	{
		this.listener = listener;

		String url = "https://" + host + ":" + port + "/" + basePath + resource + buildQuery(params);
		// The request is sent here, and the caller gets the result only through the listener.
		new RequestTask(this).execute(url);
	}

	public HttpServerRequest(RequestCallback listener,
			String host, String port, String basePath, String resource, Map params, int timeoutMillis)
	{
		// Set before the task starts, because the task reads requestTimeoutMillis when it builds
		// its client.
		this.requestTimeoutMillis = timeoutMillis;

		this.listener = listener;

		String url = "https://" + host + ":" + port + "/" + basePath + resource + buildQuery(params);
		new RequestTask(this).execute(url);
	}

	/**
	 * Returns "" for a null or empty map, so the URL then has no '?'. The first entry gets '?' and
	 * the others '&', in the map's iteration order.
	 */
	private static String buildQuery(Map<String,String> params)
	{

		StringBuilder query = new StringBuilder();
		if (params != null && !params.isEmpty())
		{
			int index = 0;
			for (Map.Entry<String,String> me : params.entrySet())
			{
				query.append(appendQueryParam(index == 0, me.getKey(), me.getValue()));
				index++;
			}
		}

		return query.toString();

	}

	private static String appendQueryParam(boolean first, String name, String value)
	{
		StringBuilder query = new StringBuilder();
		query.append(first ? "?" : "&");
		query.append(name).append("=");
		try
		{
			// Only the value is encoded, and the name is appended as given. If encoding throws, a
			// warning is logged and the parameter stays as "name=" with no value.
			String encoded = URLEncoder.encode(value, "UTF-8");
			query.append(encoded);
		} 
		catch (Exception e) 
		{
			Log.w("SendRequestServer", "Failed to encode value: " + value, e);
		}

		// URLEncoder encodes spaces as '+', the query uses %20 instead
		return query.toString().replaceAll("[+]", "%20");
	}

	/**
	 * Builds a new client on each call, with at most one connection in total and per route,
	 * HTTP/1.1, no Expect: 100-continue, and one timeout used for both the connect and each socket
	 * read. Https goes through EasySSLSocketFactory on default port 443, and http uses plain
	 * sockets on 80.
	 */
	static HttpClient createHttpClient(int timeoutMillis)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));

		HttpParams params = new BasicHttpParams();

		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(1) );
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");

		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

		// Kept in the static field so that shutdown can reach it.
		httpClient = new DefaultHttpClient(ccm, params);

		return httpClient;
	}

	/**
	 * Does nothing until a client has been created; otherwise it closes the connection manager of
	 * the most recent one.
	 */
	public void shutdown() {
		if(httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
