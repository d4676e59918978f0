package com.renravan.prayertime.phone;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone's location service, not app code: Robolectric's ShadowLocationManager
 * refuses the GpsStatus listener calls on every SDK above 30, while a phone refuses them only to
 * apps that target above 30, and this app targets 16. The listeners are kept as a phone keeps
 * them; this phone reports no satellites. Registered in src/test/resources/robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}
}
