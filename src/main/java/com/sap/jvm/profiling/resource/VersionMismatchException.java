/*
 * An IOException that reports a version outside a supported range, with getMessage built from the
 * three stored ints instead of a superclass message.
 */
package com.sap.jvm.profiling.resource;

import java.io.IOException;

@SuppressWarnings("serial")
public class VersionMismatchException extends IOException {

	private final int minSupportedVersion;
	private final int maxSupportedVersion;
	private final int actualVersion;

	/**
	 * With this two-argument form the lower bound is 0, so actual 7 with max 5 reads "from '0' to
	 * '5'".
	 */
	public VersionMismatchException(int actualVersion, int maxSupportedVersion) {
		this.minSupportedVersion = 0;
		this.maxSupportedVersion = maxSupportedVersion;
		this.actualVersion = actualVersion;
	}

	public VersionMismatchException(int actualVersion,
			int minSupportedVersion, int maxSupportedVersion) {
		this.minSupportedVersion = minSupportedVersion;
		this.maxSupportedVersion = maxSupportedVersion;
		this.actualVersion = actualVersion;
	}

	@Override
	public String getMessage() {
		return "Unsupported version '" + actualVersion
				+ "'. We only support versions from '" + minSupportedVersion
				+ "' to '" + maxSupportedVersion + "'.";
	}
}
