// Stand-in for the old Facebook Android SDK's FacebookError, so the app runs here.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
