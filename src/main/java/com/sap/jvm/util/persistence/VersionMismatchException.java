/*
 * An IOException carrying the version read from a stream and the range the reader accepts.
 * getMessage builds its text from these three fields each time rather than from a stored message
 * string.
 */
package com.sap.jvm.util.persistence;

import java.io.IOException;

/**
 * Thrown if the version found in an stream is not within the supported version 
 */
public class VersionMismatchException extends IOException {

	private static final long serialVersionUID = 4801012097196925101L;
	private final int minSupportedVersion;
	private final int maxSupportedVersion;
	private final int actualVersion;
	
	/**
	 * This form fixes the lower bound at 0. For example, actual 7 and max 5 report versions from
	 * '0' to '5'.
	 */
	public VersionMismatchException(int actualVersion, int maxSupportedVersion) {
		this.minSupportedVersion = 0;
		this.maxSupportedVersion = maxSupportedVersion;
		this.actualVersion = actualVersion;
	}
	
	public VersionMismatchException(int actualVersion, int minSupportedVersion, int maxSupportedVersion) {
		this.minSupportedVersion = minSupportedVersion;
		this.maxSupportedVersion = maxSupportedVersion;
		this.actualVersion = actualVersion;
	}

	@Override
	public String getMessage(){
		return "Unsupported version '" + actualVersion + 
		"'. We only support versions from '" + minSupportedVersion + 
		"' to '" + maxSupportedVersion + "'.";
	}

}
