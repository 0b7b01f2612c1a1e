package com.sap.jvm.profiling.tools.jvmprof;

/**
 * Signals that the commmand line arguments cannot be parsed.
 */
public final class IllegalCommandLineArgumentsException extends Exception {
	
	/**********************************************************************************************/
	
	/**
	 * Creates a new exception.
	 * 
	 * @param message The exception message.
	 */
	public IllegalCommandLineArgumentsException(String message) {
		// A checked exception; JvmProf prints its message to the user together with the usage
		// text.
		super(message);
	}
	
	/**********************************************************************************************/
}
