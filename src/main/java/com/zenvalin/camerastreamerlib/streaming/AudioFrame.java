package com.zenvalin.camerastreamerlib.streaming;

/**
 * An audio part of the stream (G.711 A-law samples).
 */
public class AudioFrame {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
