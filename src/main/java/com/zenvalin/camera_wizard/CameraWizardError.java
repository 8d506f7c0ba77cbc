/*
 * Outcome codes that are passed to listeners, each pairing a number with a message. Failures are
 * grouped by operation in hundreds: 300 for checking credentials, 400 for setting them, 500 for
 * the sniffer, 600 to 604 for adding a camera, 700 and 701 for deletes, and 800 to 802 for wifi.
 * For example, SUCCESSFUL_TASK prints as "200: The task has been ended successfully."
 */
package com.zenvalin.camera_wizard;

/**
 * 1xx = VALIDATION ERRORS
 * 2xx = SUCCESS
 * 3xx and above = ERRORS
 */

public enum CameraWizardError {

    NO_WIFI(100, "This library require Wifi capacity to scan cameras."),
    INVALID_CAMERA_NAME(101, "The name of the camera contains invalid characters or empty."),
    INVALID_ZONE_ID(102, "The zone id introduced is invalid."),
    INVALID_CAMERA_USERNAME_FORMAT(103, "The camera username introduced is invalid."),
    INVALID_CAMERA_PASSWORD_FORMAT(104, "The camera password introduced is invalid."),
    UNAUTHORIZED_CAMERA_ACCESS(105, "The username or password introduced is invalid."),

    SUCCESSFUL_TASK(200, "The task has been ended successfully."),

    ERROR_CHECK_CREDENTIALS(300, "Something wrong happened checking the credentials"),
    ERROR_SETTING_CREDENTIALS(400, "Something wrong happened setting credentials"),
    ERROR_STARTING_SNIFFER(500, "Something wrong happened starting camera sniffers"),

    /**
     * These five constants share one message, so only the constant or its getCode value tells them
     * apart.
     */
    ERROR_ADDING_CAMERA_DC(600, "Something wrong happened adding camera on server."),
    ERROR_ADDING_CAMERA_DCI(601, "Something wrong happened adding camera on server."),
    ERROR_ADDING_CAMERA_DCII(602, "Something wrong happened adding camera on server."),
    ERROR_ADDING_CAMERA_DCIII(603, "Something wrong happened adding camera on server."),
    ERROR_ADDING_CAMERA_DCIV(604, "Something wrong happened adding camera on server."),

    ERROR_DELETING_CAMERA(700, "Failed deleting camera from server."),
    ERROR_DELETING_ZONE(701, "Failed deleting zone from server."),

    ERROR_RETRIEVING_WIFI_SETTINGS(800, "Failed retrieving wifi settings from camera."),
    ERROR_UPDATING_WIFI_SETTINGS(801, "Failed updating wifi settings from camera."),
    ERROR_CANCELLING_WIFI_SETTINGS_TASK(802, "Failed cancelling wifi settings task from camera.");


    /**
     * Every code shown is distinct, but nothing enforces that, so a new constant must choose an
     * unused number.
     */
    private final int code;
    private final String description;

    CameraWizardError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }

    /**
     * Overrides the enum's default, so use name() rather than toString() to get the constant's
     * identifier.
     */
    @Override
    public String toString() {
        return code + ": " + description;
    }
}
