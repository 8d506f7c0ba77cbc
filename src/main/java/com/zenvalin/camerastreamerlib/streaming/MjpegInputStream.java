/*
 * Opens an HTTP GET to a camera URL and pulls parts out of its multipart body, parsed with the
 * fixed boundary "myboundary". open builds the client and the stream, and readObject then hands
 * back only video frames and audio frames. It also keeps the timestamp data of the latest video
 * frame for getTimestamp and getTimestampFlag, and close releases the parser's reader and the
 * client's connections.
 */
package com.zenvalin.camerastreamerlib.streaming;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.zenvalin.camerastreamerlib.util.ContentTypeException;

public class MjpegInputStream {

	private boolean timestampFlag = false;
	int pendingLength = -1;
	private final MultipartStreamParser parser;
	private DefaultHttpClient httpClient;
	private long timestamp = 0;
	public MjpegInputStream(InputStream stream, DefaultHttpClient httpClient){
		MultipartStreamParser multipartStreamParser = null;
		try
		{
			multipartStreamParser =  new MultipartStreamParser(stream,"myboundary");

		}
		catch (IOException e) {
			e.printStackTrace();
		}

		parser = multipartStreamParser;
		this.httpClient = httpClient;
	}

	/**
	 * Uses 30 second connect and read timeouts; on any failure, including a malformed URL, it
	 * logs, shuts the client down and returns null, so callers must check the result.
	 */
	public static MjpegInputStream open(final String url){
		MjpegInputStream mstream = null;
		
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

	    DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
	    HttpResponse response = null;
	    try {
	      response = httpclient.execute(new HttpGet(URI.create(url)));
	      mstream  = new MjpegInputStream(response.getEntity().getContent(),httpclient);
	    } catch (Exception e) {
	      Log.e("Can't get mjpeg stream", e.toString());
	      httpclient.getConnectionManager().shutdown();
	    }
	    

		return mstream;
	}

	/**
	 * Parts that come back as other types, such as byte arrays or strings, are skipped. Returns
	 * null when the parser returns null or the Content-Type is bad; an IOException is rethrown
	 * after the parser has already closed its reader.
	 */
	public Object readObject() throws IOException
	{
		try {
			Object object;
			// Skip parts that are neither video nor audio frames
			while ((object = parser.readNextPart()) != null) {
				if (object instanceof MjpegFrame) {
					timestampFlag = ((MjpegFrame) object).getTimestampFlag();
					timestamp = ((MjpegFrame) object).getTimestamp();
					return object;
				} else
					if(object instanceof AudioFrame) {
					Log.d("MjpegInputStream", "Got object: " + object.getClass().getName());
					return object;
				}
			}
		} catch (ContentTypeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return null;	
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void close() {
		if (parser != null) {
			parser.closeStream();
		}
	    getHttpClient().getConnectionManager().shutdown(); 
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean getTimestampFlag() {
		return timestampFlag;
	}
}
