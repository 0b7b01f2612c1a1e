package com.sap.jvm.debugging.cloudhelper;

public class Result {

	private final String message;
	private final int majorServerVersion;
	private final int minorServerVersion;
	
	Result (String message, int majorServerVersion, int minorServerVersion){
		this.message = message;
		this.majorServerVersion = majorServerVersion;
		this.minorServerVersion = minorServerVersion;
	}
	
	public int getMajorServerVersion() {
		return majorServerVersion;
	}

	public int getMinorServerVersion() {
		return minorServerVersion;
	}

}
