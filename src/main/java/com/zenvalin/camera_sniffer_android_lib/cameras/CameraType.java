package com.zenvalin.camera_sniffer_android_lib.cameras;

/**
 * Panasonic has two separate values, IPRO and not IPRO.
 */
public enum CameraType {
    AXIS, PANASONIC_NOT_IPRO, PANASONIC_IPRO, CLOUD_CAMERAS;
}
