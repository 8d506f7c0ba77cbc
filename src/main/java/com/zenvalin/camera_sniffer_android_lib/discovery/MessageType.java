/*
 * Message-type numbers. parse expects INFORM's value in the 16-bit word at offset 4.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

public enum  MessageType {
	
	LOOKUP(13),
	INFORM(14);

	private int code;

    MessageType(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
