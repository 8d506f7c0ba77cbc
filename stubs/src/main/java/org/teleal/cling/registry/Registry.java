// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

/** The known devices, and the listeners told about new ones. Thread-safe. */
public class Registry {

	private static final Logger log = Logger.getLogger(Registry.class.getName());

	private final List<Device> devices = new ArrayList<>();
	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<>();

	/** A snapshot of the known devices, in the order they were added. */
	public Collection<Device> getDevices() {
		synchronized (devices) {
			return List.copyOf(devices);
		}
	}

	/** Adds a listener; null and a listener already added are ignored. */
	public void addListener(DefaultRegistryListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	/** Removes a listener; one never added, or null, is ignored. */
	public void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * Adds a remote device unless one with the same UDN or location is known, then tells each
	 * listener remoteDeviceAdded on the calling thread; one that throws is logged and skipped.
	 *
	 * @return whether the device was added
	 */
	public boolean addDevice(RemoteDevice device) {
		synchronized (devices) {
			for (Device known : devices) {
				if (device.getUdn() != null && device.getUdn().equals(known.getUdn())) return false;
				if (known instanceof RemoteDevice remote && remote.getLocation() != null && device.getLocation() != null
						&& remote.getLocation().toExternalForm().equals(device.getLocation().toExternalForm())) return false;
			}
			devices.add(device);
		}
		for (DefaultRegistryListener listener : listeners) {
			try {
				listener.remoteDeviceAdded(this, device);
			} catch (RuntimeException e) {
				log.log(Level.WARNING, "Registry listener failed on " + device, e);
			}
		}
		return true;
	}
}
