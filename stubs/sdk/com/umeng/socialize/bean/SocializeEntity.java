// Stand-in for the Umeng social SDK's share subject (SocializeEntity): names the service (descriptor)
// a share went through; handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
