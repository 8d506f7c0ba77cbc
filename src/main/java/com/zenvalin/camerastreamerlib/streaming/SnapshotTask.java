/*
 * Fetches one camera snapshot over HTTP in the background and reports success or failure to a
 * ServerRequestListener. The constructor builds the request URL, and doInBackground runs
 * fetchSnapshot, which stores the decoded Bitmap and any exception in fields and returns the
 * status code. onPostExecute passes that array to deliverResult on the UI thread.
 */
package com.zenvalin.camerastreamerlib.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SnapshotTask extends AsyncTask {
	private String url;
	private Bitmap bitmap;
	private ServerRequestListener listener;
	private Exception error = null;
	
	/**
	 * All arguments are put into the URL as given, with width and height joined as WxH, e.g. 640
	 * and 480 give resolution=640x480.
	 */
	public SnapshotTask(String cameraId, int width, int height,
			String userId, String sessionId, String rc1ip, String port, ServerRequestListener listener) {
		
		this.listener = listener;
		
		// Generate URL
		url = "http://"+rc1ip+":"+port
				+"/api/snapshots/getSnapshot?camera_id="+cameraId
				+"&resolution="+String.valueOf(width)+"x"+String.valueOf(height)
				+"&user_id="+userId
				+"&session_id="+sessionId;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * results[0] holds the HTTP status code as text and stays null if the request throws. The body
	 * is decoded as an image whatever the status, and BitmapFactory gives a null bitmap for data
	 * it cannot decode.
	 */
	protected String[] fetchSnapshot(String... params) {
		String[] results = new String[4];
		
		try {
			HttpGet currentRequest = new HttpGet(this.url);
			currentRequest.addHeader("Accept", "text/plain");
			currentRequest.setHeader("Content-type", "text/plain");
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
			
			HttpResponse response = null;
			response = httpclient.execute(currentRequest);
			StatusLine statusLine = response.getStatusLine();
			results[0] = String.valueOf(statusLine.getStatusCode());
			StringBuilder builder = new StringBuilder();
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					
					if (entity != null) {
						BufferedHttpEntity b = new  BufferedHttpEntity(entity);
						bitmap = BitmapFactory.decodeStream(b.getContent());
					}
				} catch (IOException e) {
					error = e;
				} catch (Exception e) {
					error = e;
				}
				results[1] = builder.toString();
				httpclient.getConnectionManager().shutdown();
			} else {
				results[1] = "";
			}
		} catch (ClientProtocolException e) {
			error = e;
		} catch (IOException e) {
			error = e;
		}
		return results;
	}
	
	/**
	 * Reports SERVER_REQUEST_OK only when no exception was recorded and the status is exactly
	 * "200"; every other case gives SERVER_REQUEST_NOT_OK. A 200 response whose body is not an
	 * image still reports OK while getBitmap returns null.
	 */
	protected void deliverResult(String[] result) {
		// check for error
		boolean gotResult = true;
		if (error != null) {
			error.printStackTrace();
			gotResult = false;
			error = null;
		} else {
			if (result[0] == null || result[0].equals("")) {
				gotResult = false;
			}
		}
		
		if (listener != null) {
			if ("200".equals(result[0]) && gotResult) {
				listener.onRequestResult(ServerRequestResult.SERVER_REQUEST_OK);
			} else {
				if (gotResult)
					listener.onRequestResult(ServerRequestResult.SERVER_REQUEST_NOT_OK);
				else {
					if (!gotResult)
						listener.onRequestResult(ServerRequestResult.SERVER_REQUEST_NOT_OK);
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.fetchSnapshot();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		this.deliverResult((String[])result);
	}
	
	
}
