package com.sap.jvm.util.http;

import java.util.Map;

/**
 * Return value of a <code>CloudService.callService</code> call
  */
public class Result {
	/**
	 * -1 when the server sent no version headers.
	 */
	private final int majorServerVersion;
	private final int minorServerVersion;
	private final Map<String, String> cookies;

	/**
	 * Constructor
	 *
	 * @param major major version number
	 * @param minor minor version number
	 * @param theCookies the cookies
	 */
	public Result(final int major, final int minor, final Map<String, String> theCookies) {
		// The cookie map is stored as given, so later changes to it show through getCookies.
		this.majorServerVersion = major;
		this.minorServerVersion = minor;
		this.cookies = theCookies;
	}

	/** (See {@link #Result(int, int, Map) }) */
	public int getMajorServerVersion() {
		return majorServerVersion;
	}

	/** (See {@link #Result(int, int, Map) }) */
	public int getMinorServerVersion() {
		return minorServerVersion;
	}

	/** (See {@link #Result(int, int, Map) }) */
	public Map<String, String> getCookies() {
		return cookies;
	}
}
