package com.umeng.socialize.exception;

/**
 * Stand-in for Umeng social's exception, reported to sign-in listeners.
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
