/*
 * Only major version 0 with a minor version from 1 to 2 inclusive is accepted.
 */
package com.sap.jvm.debugging.controller;

/**
 * Decides which debugging frontend protocol versions this backend (version 0.2) talks to.
 */
public final class CheckFrontendVersions {

	/** The oldest frontend minor version of major version 0 that the backend still serves. */
	private static final int OLDEST_MINOR_VERSION = 1;

	/** The backend's own minor version; newer frontends are not served. */
	private static final int BACKEND_MINOR_VERSION = 2;

	private CheckFrontendVersions() {
	}

	public static boolean isFrontendVersionSupported(int majorVersion, int minorVersion) {
		// Example: (0, 1) and (0, 2) pass, while (0, 0), (0, 3) and (1, 1) fail.
		return majorVersion == 0 && minorVersion >= OLDEST_MINOR_VERSION && minorVersion <= BACKEND_MINOR_VERSION;
	}
}
