package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;

/**
 * A method of a class. It carries a signature and a numeric id, and can find the other bcis on the
 * same source line.
 */
public interface MethodHandle {

	String getName();

	/**
	 * @return signature of this method
	 */
	String getSignature();

	/**
	 * @return true when method is defined natively
	 */
	boolean isNative();

	ClassHandle getClassHandle();

	TrackingStackCreator getTrackingStackCreator();

	/**
	 * @return all bcis on the same line as the given bci
	 */
	int[] getBcisOnSameLine(final int currentBci);

	long getMethodId();
}
