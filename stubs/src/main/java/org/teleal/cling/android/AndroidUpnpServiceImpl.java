// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * A bound service holding a Registry and a ControlPoint. Bind to it and cast the IBinder to
 * {@link AndroidUpnpService}.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected AndroidUpnpServiceConfiguration configuration;
	protected Registry registry;
	protected ControlPoint controlPoint;
	protected IBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		Context app = getApplicationContext() != null ? getApplicationContext() : this;
		configuration = createConfiguration((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		registry = new Registry();
		controlPoint = new ControlPoint(configuration, registry);
		binder = new LocalBinder();
	}

	/** Makes the configuration; subclasses return their own. */
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Stops running searches and drops all registry listeners. */
	@Override
	public void onDestroy() {
		if (controlPoint != null) controlPoint.shutdown();
		if (registry != null) registry.removeAllListeners();
		super.onDestroy();
	}

	/** The in-process binder handed to clients. */
	protected class LocalBinder extends Binder implements AndroidUpnpService {

		@Override
		public Registry getRegistry() { return registry; }

		@Override
		public ControlPoint getControlPoint() { return controlPoint; }
	}
}
