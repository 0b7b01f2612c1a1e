package com.sap.jvm.testframework.logging;

/**
 * Logger class logging everything to the console.
 * 
 * 
 */
public class ConsoleLogger extends BaseLogger  {

	/**
	 * @see com.sap.jvm.testframework.logging.BaseLogger#log(int, java.lang.String)
	 */
	public void log( int state, String message ) {
		String line = makeLine( state, message );
		// The parent gets the raw message and adds its own date and tag.
		if (parent != null) parent.log( state, message );
		// Only OK goes to standard output; ERROR, CRASH, INFO and unknown states go to standard
		// error.
		if ( state == STATE_OK ) {
			System.out.println( line );
			System.out.flush();
		} else {
			System.err.println( line );
			System.err.flush();
		}
	}
}
