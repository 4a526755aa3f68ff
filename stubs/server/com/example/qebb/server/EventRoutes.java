// Stand-in for the app's API server (which can't be had): the events area's routes.
package com.example.qebb.server;

class EventRoutes {
	static void register(ApiServer s) {
	}
}
