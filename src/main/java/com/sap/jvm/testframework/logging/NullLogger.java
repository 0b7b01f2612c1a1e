package com.sap.jvm.testframework.logging;

/**
 * Logger class which does not log to the console.
 * <p>
 * This is mostly useful for testing.
 * </p>
 * 
 */
public class NullLogger extends BaseLogger {

	/**
	 * @see com.sap.jvm.testframework.logging.BaseLogger#log(int, java.lang.String)
	 */
	public void log( int state, String message ) {
		// Writes nothing itself; it only forwards the message unchanged to the parent, if any.
		if (parent != null) parent.log( state, message );
	}
}
