// Stand-in for the Weibo SDK's exception type: what a failed Weibo sign-in reports to its listener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
