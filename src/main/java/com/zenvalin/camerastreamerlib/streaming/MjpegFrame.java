/*
 * Holds one JPEG part from the multipart stream with its timestamp, which is parsed once from
 * header text into a long. The image bytes are decoded into a Bitmap only when getBitmap is
 * called. equals and hashCode compare the bytes by content, plus the flag and the timestamp value.
 */
package com.zenvalin.camerastreamerlib.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class MjpegFrame {
	private byte[] data;
	private boolean timestampFlag;
	private AtomicLong timestamp;

	/**
	 * A null or non-numeric timestamp string, such as "abc", leaves the stored timestamp at 0
	 * instead of failing the frame.
	 */
	public MjpegFrame(byte[] data, boolean timestampFlag, String timestamp) {
		this.data = data;
		this.timestampFlag = timestampFlag;
		
		this.timestamp = new AtomicLong();
		try {
			if (timestamp != null) {
				this.timestamp.set(Long.valueOf(timestamp));
			}
			else {
				this.timestamp.set(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			this.timestamp.set(0);
		}
	}
	
	public byte[] getData() {
		return data;
	}

	/**
	 * Decodes again on every call; returns null when data is null, and BitmapFactory also yields
	 * null for bytes it cannot decode.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (data != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			bitmap = BitmapFactory.decodeStream(in);
		}
		return bitmap;
	}
	
	public boolean getTimestampFlag() {
		return timestampFlag;
	}

	public Long getTimestamp() {
		return timestamp.get();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MjpegFrame other = (MjpegFrame) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		if (timestampFlag != other.timestampFlag)
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (other.timestamp == null || timestamp.get() != other.timestamp.get())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + (timestampFlag ? 1231 : 1237);
		result = prime * result + ((timestamp == null) ? 0 : Long.valueOf(timestamp.get()).hashCode());
		return result;
	}
}
