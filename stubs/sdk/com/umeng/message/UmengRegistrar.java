// Stand-in for the Umeng push SDK's UmengRegistrar: the device's push registration id, a stable stand-in
// string (System property qebb.push.device_token, else "standin-device-token-" + the app's package name).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		String packageName = context == null ? "app" : context.getPackageName();
		return System.getProperty("qebb.push.device_token", "standin-device-token-" + packageName);
	}
}
