// Stand-in for the app's API server (which can't be had): the settings area's routes.
package com.example.qebb.server;

class SettingsRoutes {
	static void register(ApiServer s) {
	}
}
