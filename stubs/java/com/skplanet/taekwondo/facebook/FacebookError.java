/*
 * Stand-in for the Facebook Android SDK error: thrown by Util.parseJson when a response carries
 * an "error" entry.
 */
package com.skplanet.taekwondo.facebook;

/**
 * This is a checked exception here, unlike the SDK's FacebookError, which extends
 * RuntimeException.
 */
public class FacebookError extends Exception {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
