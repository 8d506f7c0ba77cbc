package com.zenvalin.camerastreamerlib.util;

/**
 *
 * Utility class for creating the Stream Urls Strings.
 *
 */

public class StreamUrls {

    public static String buildRecordingUrl(String ip, String port, boolean withAudio, String cmId, String accessToken,
                                           String cameraId, String startTime, String endTime, boolean highBandwidth) {

        // base url
        String url = "http://" + ip + ":" + port + (withAudio ? "/stream/jpegaudio/recording/" : "/stream/jpeg/recording/");

        url = url + "?camera_id=" + cameraId + "&bandwidth=" + (highBandwidth ? "high" : "low");

        // adding start time and end time
        url = url + "&date=" + startTime + "%20" + endTime;

        // same user_id and session_id
        url = url + "&user_id=" + cmId + "&session_id=" + accessToken;

        // include timestamps
        url = url + "&include_timestamps=true";

        return url;
    }

    public static String buildLiveUrl(String ip, String port, boolean withAudio, String cmId, String accessToken,
                                      String cameraId, boolean highBandwidth) {
        // base url
        String url = "http://" + ip + ":" + port + (withAudio ? "/stream/jpegaudio/live/" : "/stream/jpeg/live/");

        url = url + "?camera_id=" + cameraId + "&bandwidth=" + (highBandwidth ? "high" : "low");

        // same user_id and session_id
        url = url + "&user_id=" + cmId + "&session_id=" + accessToken;

        return url;
    }
}
