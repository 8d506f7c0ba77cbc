// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

/** Model name and number from a device description. */
public class ModelDetails {

	private final String modelName;
	private final String modelNumber;

	public ModelDetails(String modelName, String modelNumber) {
		this.modelName = modelName;
		this.modelNumber = modelNumber;
	}

	/** The modelName element, or null. */
	public String getModelName() { return modelName; }
	/** The modelNumber element, or null. */
	public String getModelNumber() { return modelNumber; }
}
