/*
 * Immutable outcome of a server call: a message, the server's major and minor version, and
 * optionally the cookies the server set; the package-private constructor leaves cookies null, so
 * readers must allow for that.
 */
package com.sap.jvm.debugging.cloudhelper;

import org.apache.http.cookie.Cookie;

public class Result {

	private final String message;
	private final int majorServerVersion;
	private final int minorServerVersion;
	private final Cookie[] cookies;
	
	Result (String message, int majorServerVersion, int minorServerVersion){
		// Delegates to the four-argument constructor so every field is assigned in one place.
		this(message, majorServerVersion, minorServerVersion, null);
	}

	/**
	 * A result that also carries the cookies the server set, for the service calls that pass them on.
	 */
	public Result(String message, int majorServerVersion, int minorServerVersion, Cookie[] cookies) {
		this.message = message;
		this.majorServerVersion = majorServerVersion;
		this.minorServerVersion = minorServerVersion;
		this.cookies = cookies;
	}
	
	public int getMajorServerVersion() {
		return majorServerVersion;
	}

	public int getMinorServerVersion() {
		return minorServerVersion;
	}

}
