/*
 * Holds a camera's name, model, optional address and a discovery time in whole seconds since the
 * epoch. The shorter constructors default the address to null and the time to now.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import java.net.InetAddress;

public class DiscoveryEntry {
	
    private long timestamp = 0L;

    private String name;

    private String model;

    private InetAddress address;

    public DiscoveryEntry(String name, String model) {
        this(name, model, null);
    }
    
    public DiscoveryEntry(String name, String model, InetAddress address) {
        this(name, model, address, System.currentTimeMillis() / 1000L);
    }

    public DiscoveryEntry(String name, String model, InetAddress address, long timestamp) {
        this.name = name;
        this.model = model;

        this.timestamp = timestamp;
        this.address = address;
    }

    @Override
    public String toString() {
        // The address is left out of this text form, e.g. "cam1 1700000000 M1".
        return name + " " + timestamp + " " + model;
    }
}
