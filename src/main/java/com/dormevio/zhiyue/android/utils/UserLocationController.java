package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.util.Locale;

/**
 * The place of a post from Android's location service: loadGps asks the GPS and network providers
 * for a fix; the first one is handed to the receiver as "latitude,longitude" (its info, and the text
 * shown); unloadGps drops the place (blank info).
 */
public class UserLocationController {

	public interface NewLocationReceiver {
		/**
		 * The text to show; newer when it is a place just found.
		 */
		void onNewLocation(String position, boolean newer);

		/**
		 * The place kept with the post; blank for none.
		 */
		void onGpsInfo(String info);
	}

	final Activity activity;
	final NewLocationReceiver receiver;
	final LocationManager locationManager;
	final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			String info = String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude());
			receiver.onGpsInfo(info);
			receiver.onNewLocation(info, true);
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
	};

	public UserLocationController(Activity activity, SystemManagers systemManagers, NewLocationReceiver receiver) {
		this.activity = activity;
		this.receiver = receiver;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public void loadGps() {
		locationManager.removeUpdates(listener);
		boolean asked = false;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, listener);
					asked = true;
				}
			}
		} catch (SecurityException e) {
			asked = false;
		}
		if (asked) {
			receiver.onNewLocation(activity.getString(R.string.tougao_geo_loading), false);
		} else {
			Notice.notice(activity, R.string.tougao_geo_fail);
		}
	}

	public void unloadGps() {
		locationManager.removeUpdates(listener);
		receiver.onGpsInfo("");
		receiver.onNewLocation(activity.getString(R.string.tougao_geo_add), false);
	}

	public void destory() {
		locationManager.removeUpdates(listener);
	}
}
