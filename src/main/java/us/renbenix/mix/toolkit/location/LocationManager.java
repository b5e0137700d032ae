/*
 * Keeps the app's last known latitude and longitude in a private SharedPreferences file. The
 * single shared instance is started with onStart, which picks a provider in the order GPS,
 * network, passive, saves a cached fix if one exists, and registers a listener that saves each
 * later update. onStop removes that listener. The static saveLocation and getLocation use the same
 * preference file, so other code can read the stored position without the instance. onStart and
 * onStop both return early when neither location permission is granted.
 */
package us.renbenix.mix.toolkit.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.List;

import us.renbenix.mix.app.MainApplication;

public class LocationManager {

	public static final String LAST_KNOWN_LOCATION = "pref_last_known_location";
	public static final String KEY_LOCATION_LON = "lon";
	public static final String KEY_LOCATION_LAT = "lat";
	private static LocationManager mManager = null;
	private android.location.LocationManager mLocationManager;
	private long mLocationUpdateInterval = 60*1000; //60seconds
	private float mLocationUpdateDistance = 50f; //50 meters

	public static synchronized LocationManager getInstance() {
		if (mManager == null) {
			mManager = new LocationManager();
		}
		return mManager;
	}

	public void onStart() {
		if (null == mLocationManager) {
			// A true result means permission is missing, so this exits with mLocationManager still
			// null, and a later onStart tries again.
			if (checkSelfPermission()) {
				return;
			}
			mLocationManager = (android.location.LocationManager) MainApplication.getAppContext()
			        .getSystemService(Context.LOCATION_SERVICE);
		}

		// try network and gps,find the fine provider
		List<String> providers = mLocationManager.getProviders(true);
		Location locationNetwork = null;
		Location locationGPS = null;
		String providerForUpdate = null;

		// A provider is used only when it is both listed and reported enabled. The first one
		// reached becomes providerForUpdate, so GPS wins over network and network wins over
		// passive.
		if (providers.contains(android.location.LocationManager.GPS_PROVIDER)) {
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				if (TextUtils.isEmpty(providerForUpdate)) {
					providerForUpdate = android.location.LocationManager.GPS_PROVIDER;
				}
				locationGPS = locationGPS == null ? mLocationManager
				        .getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER) : locationGPS;
			}
		}

		if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				if (TextUtils.isEmpty(providerForUpdate)) {
					providerForUpdate = android.location.LocationManager.NETWORK_PROVIDER;
				}
				locationNetwork = locationNetwork == null ? mLocationManager
				        .getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER) : locationNetwork;
			}
		}

		if (providers.contains(android.location.LocationManager.PASSIVE_PROVIDER)) {
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER)) {
				if (TextUtils.isEmpty(providerForUpdate)) {
					providerForUpdate = android.location.LocationManager.PASSIVE_PROVIDER;
				}
				// A passive fix is stored in locationNetwork and is kept only when the network
				// provider gave none.
				locationNetwork = locationNetwork == null ? mLocationManager
				        .getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER) : locationNetwork;
			}
		}

		// GPS first, then network, passive last
		Location lastLocation = locationGPS;
		// For example, with GPS enabled but no cached GPS fix and a cached network fix, the
		// network fix is saved while updates still come from GPS.
		if (null == lastLocation) {
			lastLocation = locationNetwork;
		}

		// if lastknown, set location
		if (lastLocation != null) {
			saveLocation(lastLocation);
		}

		// and get further updates for the selected provider
		if (!TextUtils.isEmpty(providerForUpdate)) {
			// With no enabled provider nothing is registered, and only the cached fix, if any, was
			// saved.
			mLocationManager.requestLocationUpdates(providerForUpdate, mLocationUpdateInterval, mLocationUpdateDistance, locationListener);
		}
	}

	public void onStop() {
		if (null != mLocationManager) {
			if (checkSelfPermission()) {
				return;
			}
			// This removes the same listener object that onStart registered.
			mLocationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * @return true if neither fine nor coarse location permission is granted
	 */
	public boolean checkSelfPermission() {
		return ActivityCompat.checkSelfPermission(MainApplication.getAppContext(),
		        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
		        && ActivityCompat.checkSelfPermission(MainApplication.getAppContext(),
		                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Only onLocationChanged acts; status and provider changes are ignored, so the registration
	 * lasts until onStop.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			saveLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public static void saveLocation(Location location) {
		SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences(
		        LAST_KNOWN_LOCATION, Activity.MODE_PRIVATE);
		// The doubles are stored as text, e.g. 31.2 becomes "31.2", which getLocation parses back;
		// commit writes synchronously.
		preferences.edit().putString(KEY_LOCATION_LAT, location.getLatitude() + "")
		        .putString(KEY_LOCATION_LON, location.getLongitude() + "").commit();
	}

	public static Location getLocation() {
		SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences(LAST_KNOWN_LOCATION,
		        Activity.MODE_PRIVATE);
		String lat = preferences.getString(KEY_LOCATION_LAT, "");
		String lon = preferences.getString(KEY_LOCATION_LON, "");
		// If a value was never saved or fails to parse, the exception is swallowed and the missing
		// coordinate stays at 0; if only longitude fails, latitude is still set.
		Location location = new Location("");
		try {
			location.setLatitude(Double.parseDouble(lat));
			location.setLongitude(Double.parseDouble(lon));
		} catch (Exception e) {
		}
		return location;
	}
}
