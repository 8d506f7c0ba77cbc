// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

/** A device hosted by this process. Nothing here creates one; it exists for listener signatures. */
public class LocalDevice extends Device {

	public LocalDevice(String udn, DeviceDetails details) {
		super(udn, details);
	}
}
