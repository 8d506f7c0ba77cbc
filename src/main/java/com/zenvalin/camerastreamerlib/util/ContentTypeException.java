/*
 * Checked exception that carries only a message string for its callers.
 */
package com.zenvalin.camerastreamerlib.util;

public class ContentTypeException extends Exception {

	public ContentTypeException(String msg) {
		super(msg);
	}

}
