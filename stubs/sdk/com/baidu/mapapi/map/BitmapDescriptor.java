// Stand-in for the Baidu map SDK's marker icon (BitmapDescriptor): the drawable resource it names.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
