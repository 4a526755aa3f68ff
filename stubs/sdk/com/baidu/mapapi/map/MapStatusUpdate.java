// Stand-in for the Baidu map SDK's map move (MapStatusUpdate): the point the map is asked to centre on.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
