package com.zenvalin.camera_sniffer_android_lib;

import android.util.Log;

class PanasonicPollThread extends Thread {
    final CameraSniffer outer;

    PanasonicPollThread(CameraSniffer outer) {
        super();
        this.outer = outer;
    }

    /**
     * Sends "hello" and receives, repeating until running is false. Any exception ends the thread.
     */
    public void run() {
        try {
            while(outer.running) {
                outer.panasonicSniffer.sendMessage("hello");
                outer.panasonicSniffer.receive();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CameraSniffer", "On error on Panasonic Sniffer");
        }
    }
}
