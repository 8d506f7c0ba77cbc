/*
 * Raised by PanasonicInformParser getters when nothing was parsed or when a record is absent or
 * malformed.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import java.io.IOException;

public class MessageException extends IOException {
	
	public MessageException(String message) {
        super(message);
    }
	
}
