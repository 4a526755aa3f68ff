// Stand-in for the Umeng push SDK's PushAgent: receives no pushes; enable()/disable() only set an
// in-memory switch that isEnabled() reads back (off until enabled).
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private volatile boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
