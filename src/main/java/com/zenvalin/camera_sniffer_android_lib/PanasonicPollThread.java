/*
 * Runs the Panasonic discovery loop on its own thread, sending "hello" and then waiting in receive
 * on the sniffer's panasonicSniffer until sniffer.running turns false. Any exception ends the loop
 * and is only logged.
 */
package com.zenvalin.camera_sniffer_android_lib;

import android.util.Log;

class PanasonicPollThread extends Thread {
    final CameraSniffer sniffer;

    PanasonicPollThread(CameraSniffer sniffer) {
        super();
        this.sniffer = sniffer;
    }

    public void run() {
        try {
            // running is checked only between iterations, so a blocking receive delays shutdown
            // until it returns or fails.
            while(sniffer.running) {
                sniffer.panasonicSniffer.sendMessage("hello");
                sniffer.panasonicSniffer.receive();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CameraSniffer", "On error on Panasonic Sniffer");
        }
    }
}
