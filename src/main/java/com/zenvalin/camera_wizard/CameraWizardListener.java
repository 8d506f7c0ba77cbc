/*
 * Receives outcomes from the sniffer and from the vendor helpers that CameraWizard hands this
 * listener to. Most callbacks carry a CameraWizardError whose code separates success (200) from
 * failure. The snapshot callback reports a boolean and raw bytes instead.
 */
package com.zenvalin.camera_wizard;

public interface CameraWizardListener {
    void deviceFound(CameraDevice device, CameraWizardError error);
    void wasCameraAdded(CameraDevice device, Integer cameraId, CameraWizardError error);
    void wasZoneDeleted(Integer zoneId, CameraWizardError error);
    void wasCameraDeleted(Integer cameraId, CameraWizardError error);
    void areCameraCredentialsSet(CameraDevice device, CameraWizardError error);
    void areDefaultCameraCredentialsSet(CameraDevice device, boolean areDefaultCredentialsSet, CameraWizardError error);
    void wasCameraCredentialsChecked(CameraDevice device, boolean isCredentialsValid, CameraWizardError error);
    void onGetCameraSnapshot(boolean isResponseSuccessful, byte[] snapshotBytes);
}
