package com.sap.jvm.testframework.logging;

import java.util.Stack;

/**
 * Static log class for logging.
 * <p>
 * This class uses a logger to do the basic logging. This makes
 * a runtime change of logger possible. See method pushLogger for
 * more information.
 * </p>
 * 
 * 
 */
public class Log {

	/** Flag. */
	private static boolean verbose = false;

	/** Logger stack. */
	private static Stack loggers = new Stack();
	static {
		// This logger sits at the bottom of the stack, so peek always finds a logger as long as
		// pops never outnumber pushes. Popping it too makes later calls throw EmptyStackException.
		loggers.push( new ConsoleLogger() );
	}
	
	/**
	 * Pushes the given logger.
	 */
	public static void pushLogger( Logger logger )  {
		// The new logger's parent is the current top, so each message reaches the new logger and
		// then every logger beneath it.
		Logger current = (Logger)loggers.peek();
		logger.setParent( current );
		loggers.push( logger );
	}
	
	/**
	 * Removes the top most logger from the logger stack.
	 */
	public static void popLogger() {
		// The popped logger is neither closed nor detached; the caller must close a FileLogger.
		loggers.pop();
	}

	/**
	 * Verbose query.
	 */
	public static boolean isVerbose() {
		return verbose;
	}

	/**
	 * Sets the verbose flag.
	 */
	public static void setVerbose(boolean verbose) {
		Log.verbose = verbose;
	}

	/**
	 * Logs a message with state OK to the top most logger.
	 * @see Logger#ok(String) 
	 */
	public static void ok(String message) {
		((Logger) loggers.peek()).ok(message);
	}

	/**
	 * Logs a message with state ERROR to the top most logger.
	 * @see Logger#error(String)
	 */
	public static void error(String message) {
		((Logger) loggers.peek()).error(message);
	}

	/**
	 * Logs a message with state CRASH to the top most logger.
	 * @see Logger#crash(String)
	 */
	public static void crash(String message) {
		((Logger) loggers.peek()).crash(message);
	}

	/**
	 * Logs a message with state INFO to the top most logger if verbose flag is set.
	 * Nothing otherwise.
	 * 
	 * @param message
	 * @see Logger#log(int, String)
	 */
	public static void verbose(String message) {
		if (verbose) {
			((Logger) loggers.peek()).log(Logger.STATE_INFO, message);
		}
	}

	/**
	 * Logs a message with state INFO and message prefix "Error: " to the top most logger if verbose flag is set.
	 * Nothing otherwise.
	 * 
	 * @param message
	 * @see Logger#log(int, String)
	 */
	public static void verbose_error(String message) {
		if (verbose) {
			((Logger) loggers.peek()).log(Logger.STATE_INFO, "Error: " + message);
		}
	}
}
