// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Registry listener whose callbacks all do nothing; subclasses override what they need. The
 * registry only ever calls remoteDeviceAdded, on the thread that added the device (a search's
 * background thread). No callback calls another (deviceAdded is not called for remote devices).
 */
public class DefaultRegistryListener {

	public void deviceAdded(Registry registry, Device device) {}
	public void deviceRemoved(Registry registry, Device device) {}
	public void localDeviceAdded(Registry registry, LocalDevice device) {}
	public void localDeviceRemoved(Registry registry, LocalDevice device) {}
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {}
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {}
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {}
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {}
	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {}
}
