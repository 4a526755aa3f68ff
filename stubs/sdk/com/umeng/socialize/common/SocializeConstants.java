// Stand-in for the Umeng social SDK's constants (SocializeConstants): the app key the app sets.
package com.umeng.socialize.common;

public class SocializeConstants {

	public static String APPKEY = "";

	private SocializeConstants() {
	}
}
