/*
 * Status codes reported to listeners: the 1xx values mark stream start and stop, the 4xx values
 * mark stream failures, and the 5xx values mark the outcome of a server snapshot request.
 */
package com.zenvalin.camerastreamerlib.camera_streamer;

public enum CameraStreamerActionCode {
    STREAMING_STARTED(100, "The streaming is running"),
    STREAMING_STOPPED(101, "The streaming is stopped"),
    EOF_EXCEPTION(401, "An eof exception happened"),
    GENERIC_EXCEPTION(402, "A generic exception happened"),
    STREAM_EXCEPTION(403, "Can't get mjpeg stream"),
    SUCCESSFUL_GET_SNAPSHOT_TASK(500,"The task to get a snapshot has been ended successfully."),
    UNSUCCESSFUL_GET_SNAPSHOT_TASK(501,"The task to get a snapshot has been ended unsuccessfully.");

    private final int code;
    private final String description;

    private CameraStreamerActionCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Renders as code then description, so STREAMING_STOPPED gives "101: The streaming is
     * stopped".
     */
    @Override
    public String toString() {
        return code + ": " + description;
    }
}
