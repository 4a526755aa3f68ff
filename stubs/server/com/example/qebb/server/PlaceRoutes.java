// Stand-in for the app's API server (which can't be had): the place area's routes.
package com.example.qebb.server;

class PlaceRoutes {
	static void register(ApiServer s) {
	}
}
