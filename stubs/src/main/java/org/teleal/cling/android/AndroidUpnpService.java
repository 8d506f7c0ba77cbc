// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What a bound AndroidUpnpServiceImpl hands its clients (its binder implements this). */
public interface AndroidUpnpService {

	Registry getRegistry();

	ControlPoint getControlPoint();
}
