/*
 * Runnable that, when run, asks the AxisCamera passed at construction to provide the zone for
 * adding the camera.
 */
package com.zenvalin.camera_sniffer_android_lib.cameras;

class ActionRunner implements Runnable {
    final AxisCamera owner;

    ActionRunner(AxisCamera camera) {
        owner = camera;
    }

    @Override
    public void run() {
        owner.provideZoneWhereAddCamera();
    }
}
