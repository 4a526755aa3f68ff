// Stand-in for the Baidu search SDK's GeoCoder: reverseGeoCode() answers, on the main looper, to the
// listener set at that time, with the requested point and the address of the stand-in location
// (System property qebb.location.address, default 北京市东城区天安门广场).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns false when there is no point to look up or the coder is destroyed. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.getLocation() == null) {
			return false;
		}
		final LatLng location = option.getLocation();
		final String address = System.getProperty("qebb.location.address", "北京市东城区天安门广场");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				ReverseGeoCodeResult result = new ReverseGeoCodeResult(location, address);
				result.error = SearchResult.ERRORNO.NO_ERROR;
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
