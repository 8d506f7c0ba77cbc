// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.android;

import java.net.InetSocketAddress;

import android.net.wifi.WifiManager;

import org.teleal.cling.binding.xml.DeviceDescriptorBinder;

/**
 * Settings of the UPnP service. Searches go to the SSDP group 239.255.255.250:1900 unless the
 * system properties {@value #SEARCH_HOST_PROPERTY} and {@value #SEARCH_PORT_PROPERTY} say
 * otherwise (e.g. 127.0.0.1 in tests); {@value #SEARCH_WINDOW_PROPERTY} sets how many
 * milliseconds (1 to 10000, default 3000) replies are read. They are read at each search.
 */
public class AndroidUpnpServiceConfiguration {

	public static final String SEARCH_HOST_PROPERTY = "upnp.search.host";
	public static final String SEARCH_PORT_PROPERTY = "upnp.search.port";
	public static final String SEARCH_WINDOW_PROPERTY = "upnp.search.window";

	protected final WifiManager wifiManager;
	private final DeviceDescriptorBinder deviceDescriptorBinder = new DeviceDescriptorBinder();

	/** @param wifiManager kept for subclasses; may be null */
	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
		return deviceDescriptorBinder;
	}

	/** Where M-SEARCH requests are sent, and nowhere else. */
	public InetSocketAddress getSearchAddress() {
		String host = System.getProperty(SEARCH_HOST_PROPERTY, "239.255.255.250").trim();
		return new InetSocketAddress(host, intProperty(SEARCH_PORT_PROPERTY, 1900, 65535));
	}

	/** How long one search reads replies, in milliseconds. */
	public int getSearchWindowMillis() {
		return intProperty(SEARCH_WINDOW_PROPERTY, 3000, 10000);
	}

	/** The property as an int in 1..max; the fallback when unset or invalid. */
	private static int intProperty(String name, int fallback, int max) {
		try {
			int value = Integer.parseInt(System.getProperty(name, "" + fallback).trim());
			return value >= 1 && value <= max ? value : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
