// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

/** The manufacturer named by a device description. */
public class ManufacturerDetails {

	private final String manufacturer;

	public ManufacturerDetails(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/** The manufacturer element, or null when the description has none. */
	public String getManufacturer() { return manufacturer; }
}
