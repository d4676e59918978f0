package com.renravan.prayertime.phone;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the phone's location service, not app code: Robolectric's ShadowLocationManager
 * refuses the GpsStatus listener calls on every SDK above 30, while a phone refuses them only to
 * apps that target above 30, and this app targets 16. This phone reports no satellites, so a
 * listener is taken and never called. Registered in src/test/resources/robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
