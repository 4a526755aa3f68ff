// Stand-in for the Baidu map SDK's map controller (BaiduMap): draws nothing; it accepts the calls and
// ignores them.
package com.baidu.mapapi.map;

public class BaiduMap {

	/** Told when the user taps the my-location marker (the stand-in map never is tapped). */
	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void addOverlay(MarkerOptions options) {
	}

	public void clear() {
	}
}
