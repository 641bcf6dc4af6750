/*
 * Stand-in for KNOX's location policy (see EnterpriseDeviceManager). The providers are the
 * device's own, from LocationManager; GPS and provider states are recorded on the device.
 */
package android.app.enterprise;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public class LocationPolicy extends Policy {

	LocationPolicy(Context context) {
		super(context);
	}

	public boolean startGPS(boolean start) {
		return getAllLocationProviders().contains(LocationManager.GPS_PROVIDER)
				&& set("gps", start);
	}

	public boolean setGPSStateChangeAllowed(boolean allow) {
		return set("gpsStateChange", allow);
	}

	public List<String> getAllLocationProviders() {
		return ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
				.getAllProviders();
	}

	public boolean setLocationProviderState(String provider, boolean enable) {
		return getAllLocationProviders().contains(provider)
				&& set("provider:" + provider, enable);
	}
}
