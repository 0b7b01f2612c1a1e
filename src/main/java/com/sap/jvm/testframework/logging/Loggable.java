package com.sap.jvm.testframework.logging;

/**
 * Interface defining a loggable object.
 * <p>
 * Objects of this type are able to use specific logging instead of
 * using the toString() method. This can be used to handle strings
 * with embedded newlines for example.
 * </p>
 * 
 */
public interface Loggable {

	/**
	 * Logs this object using the passed logger.
	 */
	void log(int state, Logger logger);

}
