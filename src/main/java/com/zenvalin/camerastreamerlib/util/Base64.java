package com.zenvalin.camerastreamerlib.util;

/**
 * Decodes base64-encoded stream parts with the platform's decoder.
 */
public class Base64 {

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
