/*
 * Serves queued frames over HTTP with NanoHTTPD. Each request takes the oldest queued byte array
 * and returns it as image/jpeg, blocking until one arrives. addSendData, serve and stop share the
 * queue under its own lock. start must run before addSendData or serve, because start creates the
 * queue.
 */
package com.plugin.essence.cameramanager.videostreaming;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class MyServer extends NanoHTTPD {

	boolean interruptToStop;

	private ArrayList<byte[]> sendDataArray;

	public MyServer(int port) {
		super(port);
	}

	@Override
	public void start() {
		interruptToStop = false;
		sendDataArray = new ArrayList<byte[]>();
		try {
			this.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		super.stop();
		interruptToStop = true;
		// notifyAll wakes every blocked request; after interruptToStop is set, each returns an
		// empty body.
		synchronized (sendDataArray) {
			sendDataArray.notifyAll();
			sendDataArray.clear();
			sendDataArray = null;
		}
	}

	public void addSendData(byte[] sendData) {
		synchronized (sendDataArray) {
			sendDataArray.add(sendData);
			sendDataArray.notify();
		}
	}

	// Blocks until a frame is queued (or the server stops) and serves it as a JPEG
	@Override
	public Response serve(IHTTPSession session) {
		byte[] sendData = new byte[0];
		// stop() nulls the field, so a woken request keeps reading the queue it waited on
		ArrayList<byte[]> sendDataArray = this.sendDataArray;
		synchronized (sendDataArray) {
			while (sendDataArray.isEmpty() && !interruptToStop) {
				try {
					sendDataArray.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A request woken after stop returns an empty body even if frames are still queued.
			if (!sendDataArray.isEmpty() && !interruptToStop) {
				sendData = sendDataArray.get(0);
				sendDataArray.remove(0);
			}

		}
		return newFixedLengthResponse(Response.Status.OK, "image/jpeg",
				new ByteArrayInputStream(sendData), sendData.length);
	}

	@Override
	public Response serve(String uri, Method method,
			Map<String, String> headers, Map<String, String> parms,
			Map<String, String> files) {
		return super.serve(uri, method, headers, parms, files);
	}

}
