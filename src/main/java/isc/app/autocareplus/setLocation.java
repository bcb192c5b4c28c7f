/*
 * Forwards location fixes to the claim list that created it. The constructor registers for each
 * enabled provider with a 20000 ms minimum between updates and no distance minimum. Each fix goes
 * to ListViewMainActivity.onLocationChanged. Without location permission, the SecurityException is
 * printed and no updates arrive.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Registers with the LocationManager for location updates and hands each fix to the claim list.
 */
public class setLocation implements LocationListener {
	private final ListViewMainActivity activity;

	public setLocation(ListViewMainActivity activity) {
		this.activity = activity;
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				lm.requestLocationUpdates(provider, 20000, 0, this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
