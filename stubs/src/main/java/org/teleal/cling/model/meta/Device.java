// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.model.meta;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A UPnP device. Two devices of the same class are equal when their identities (see
 * {@link #getIdentity()}, the UDN) are equal; a device without identity equals only itself.
 */
public abstract class Device {

	private final String udn;
	private final DeviceDetails details;

	protected Device(String udn, DeviceDetails details) {
		this.udn = udn;
		this.details = details;
	}

	/** The unique device name (e.g. "uuid:..."), or null when the description has none. */
	public String getUdn() { return udn; }

	/** The described details, or null for a device that was never described. */
	public DeviceDetails getDetails() { return details; }

	/** What equals and hashCode compare: the UDN. */
	public Object getIdentity() { return udn; }

	/** Whether the device has been described, i.e. has details. */
	public boolean isFullyHydrated() { return details != null; }

	/** Manufacturer, model name and model number joined by spaces; else the identity. */
	public String getDisplayString() {
		String display = details == null ? "" : Stream.of(details.getManufacturerDetails().getManufacturer(),
				details.getModelDetails().getModelName(), details.getModelDetails().getModelNumber())
				.filter(Objects::nonNull).collect(Collectors.joining(" "));
		return display.isEmpty() ? String.valueOf(getIdentity()) : display;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Object id = getIdentity();
		return id != null && id.equals(((Device) o).getIdentity());
	}

	@Override
	public int hashCode() {
		Object id = getIdentity();
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}
}
