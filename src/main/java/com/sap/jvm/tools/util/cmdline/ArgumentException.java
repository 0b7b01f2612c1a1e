package com.sap.jvm.tools.util.cmdline;

/**
 * An exception thrown by {@link ArgumentParser#parseArguments(String[])}
 * to indicate a problem with the command line arguments. 
 *
 */
final public class ArgumentException extends Exception {

	/**
	 *  Instantiate with detailed description.
	 */
	public ArgumentException(String message) {
		// Checked exception, so every parsing and postParse step declares it. The message names
		// the offending argument or flag.
		super(message);
	}
}
