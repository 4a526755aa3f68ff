// Stand-in for the Baidu location SDK's LocationClient: a device that reports one location. start() and
// requestLocation() each post one BDLocation to the registered listeners on the main looper (never
// inside the call itself). The fix is read from System properties qebb.location.lat (default 39.9087),
// qebb.location.lng (default 116.3975), qebb.location.address (default 北京市东城区天安门广场) and
// qebb.location.city (default 北京市). stop() drops a fix not yet delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/** Asks for one more fix; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(report);
		return 0;
	}

	static BDLocation currentLocation() {
		double lat = parse(System.getProperty("qebb.location.lat"), 39.9087);
		double lng = parse(System.getProperty("qebb.location.lng"), 116.3975);
		String address = System.getProperty("qebb.location.address", "北京市东城区天安门广场");
		String city = System.getProperty("qebb.location.city", "北京市");
		return new BDLocation(lat, lng, 30f, address, city);
	}

	private static double parse(String value, double fallback) {
		if (value == null) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
