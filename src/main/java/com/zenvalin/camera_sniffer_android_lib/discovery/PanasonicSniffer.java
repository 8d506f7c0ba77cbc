/*
 * CameraSniffer subclass that passes its context, multicast lock tag and port to the superclass.
 * Its createReceiver override returns null for any address.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import android.content.Context;

import java.util.ArrayList;

public class PanasonicSniffer extends CameraSniffer {

    ArrayList entries = new ArrayList();

    public PanasonicSniffer(Context context, String lockTag, int port) {
        super(context, lockTag, port);
    }

    @Override
    public Runnable createReceiver(String address) {
        return null;
    }
}
