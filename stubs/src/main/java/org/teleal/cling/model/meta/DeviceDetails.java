// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

import java.net.URI;

/**
 * The descriptive part of a device description. The manufacturer and model details are never
 * null; their fields are null when the description lacks them.
 */
public class DeviceDetails {

	private final String friendlyName;
	private final ManufacturerDetails manufacturerDetails;
	private final ModelDetails modelDetails;
	private final String serialNumber;
	private final URI presentationURI;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails,
			ModelDetails modelDetails, String serialNumber, URI presentationURI) {
		this.friendlyName = friendlyName;
		this.manufacturerDetails = manufacturerDetails != null ? manufacturerDetails : new ManufacturerDetails(null);
		this.modelDetails = modelDetails != null ? modelDetails : new ModelDetails(null, null);
		this.serialNumber = serialNumber;
		this.presentationURI = presentationURI;
	}

	public String getFriendlyName() { return friendlyName; }
	public ManufacturerDetails getManufacturerDetails() { return manufacturerDetails; }
	public ModelDetails getModelDetails() { return modelDetails; }
	public String getSerialNumber() { return serialNumber; }
	/** The presentationURL, absolute (resolved against the description's base), or null. */
	public URI getPresentationURI() { return presentationURI; }
}
