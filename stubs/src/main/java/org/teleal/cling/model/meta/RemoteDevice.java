// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

import java.net.URL;

/**
 * A device found on the network, described by the XML at its LOCATION. Its identity is the UDN,
 * or the location when the description has no UDN.
 */
public class RemoteDevice extends Device {

	private final URL location;

	public RemoteDevice(String udn, URL location, DeviceDetails details) {
		super(udn, details);
		this.location = location;
	}

	/** The URL the description was read from. */
	public URL getLocation() { return location; }

	@Override
	public Object getIdentity() {
		if (getUdn() != null) return getUdn();
		// URL.equals resolves host names, so compare the text.
		return location != null ? location.toExternalForm() : null;
	}
}
