/*
 * Stand-in for the Facebook Android SDK sample BaseRequestListener: receives the answers of
 * AsyncFacebookRunner. Subclasses write onComplete.
 */
package com.skplanet.taekwondo.facebook;

/**
 * The SDK sample also has error callbacks that log; here only onComplete exists.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);
}
