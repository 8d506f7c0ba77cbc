package com.zenvalin.camerastreamerlib.streaming;

import java.util.HashMap;
import java.util.Map;

public enum StreamingEvent {
	START_STREAMING    (0),
	PAUSE_STREAMING    (2),
	STREAMING_AUDIO	   (3),
	STREAMING_VIDEO	   (4),
	EOF_EXCEPTION	   (5),
	GENERIC_EXCEPTION  (6),
	STOP_STREAMING     (7);

	// This is constructed before the Map below
	StreamingEvent(int eventCode) { this.code = eventCode; }

	private static Map codeToEvent;
	static {
		codeToEvent = new HashMap();
		for (StreamingEvent d : StreamingEvent.values())
			codeToEvent.put(d.getCode(), d);
	}

	public static StreamingEvent fromCode(Integer code) {
		return (StreamingEvent)codeToEvent.get(code);
	}

	public int getCode() { return code; }

	// This field is declared after the Map
	int code;
}
