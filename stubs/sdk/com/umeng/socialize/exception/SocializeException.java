// Stand-in for the Umeng social SDK's error type (SocializeException): reported to sign-in listeners.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public SocializeException(String message) {
		this(-1, message);
	}
}
