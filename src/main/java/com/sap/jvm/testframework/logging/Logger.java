package com.sap.jvm.testframework.logging;

/**
 * Interface of a logger.
 * <p>
 * Logging is split into several operations by the log level parameter. Whenever something
 * is in a fine and consistent state, the OK log message can be used. If the situation is
 * one which is possible, but not expected during a normal run, the Error message is used.
 * In all other cases, the CRASH log message is used.
 * </p>
 * <p>
 * This is a log interface for the testing process. Especially the STATE_CRASH return value
 * means that we have done something wrong. When used as analysis log, this state has no
 * meaning at all. In this case a CRASH state could be understood as a "TODO".
 * </p>
 * <p>
 * Some useful convenience method definitions are added to this interface to cover all
 * log message types. Of course, this methods use the log(int, String) method.
 * </p>
 * 
 * 
 */
public interface Logger {

	/**
	 * State codes passed to log(int, ...). BaseLogger.stateToString maps each one to a tag and
	 * renders any other value as "[?????]". ConsoleLogger sends only STATE_OK to standard output.
	 * The values must stay distinct.
	 */
	public static final int STATE_OK = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_CRASH = 2;
	/**
	 * Log.verbose and Log.verbose_error log at this state. It is the only state without ok,
	 * error or crash convenience methods.
	 */
	public static final int STATE_INFO = 3;

	/**
	 * Sets a parent logger. Every log message is also sent to the logger.
	 */
	void setParent(Logger logger);

	/**
	 * Logs a message.
	 * @param state log message flag (OK, ERROR, CRASH)
	 * @param message the log message
	 */
	void log(int state, String message);

	/**
	 * Logs a message. This operation should handle the conversion to
	 * a string the same way the last log(int, String) operation does.
	 * Mostly this will perform the same as the operation if you call
	 * log(state, string.toString()). Other implementations could use
	 * better visualization (add spaces for example).
	 * @param state log message flag (OK, ERROR, CRASH)
	 * @param message the log message
	 */
	void log(int state, Object object);

	/**
	 * Logs a message by letting a Loggable handle all parts of log.
	 * @param state log message flag (OK, ERROR, CRASH)
	 * @param message the log message
	 */
	void log(int state, Loggable loggable);

	/**
	 * Logs a message with log flag OK.
	 * @param message the log message
	 */
	void ok(String message);

	/**
	 * Logs a message with log flag OK. This operation should handle the
	 * conversion to a string the same way the last log(String) operation
	 * does. Mostly this will perform the same as the operation if you
	 * call error(string.toString()). Other implementations could use
	 * better visualization (add spaces for example).
	 * @param message the log message
	 */
	void ok(Object object);

	/**
	 * Logs a message with log flag OK by letting a Loggable handle all parts of log.
	 * @param message the log message
	 */
	void ok(Loggable loggable);

	/**
	 * Logs a message with log flag ERROR.
	 * @param message the log message
	 */
	void error(String message);

	/**
	 * Logs a message with log flag ERROR.
	 * @param message the log message
	 */
	void error(Object object);

	/**
	 * Logs a message with log flag ERROR.
	 * @param message the log message
	 */
	void error(Exception exception);

	/**
	 * Logs a message with log flag ERROR by letting a Loggable handle all parts of log.
	 * @param message the log message
	 */
	void error(Loggable loggable);

	/**
	 * Logs a message with log flag CRASH.
	 * @param message the log message
	 */
	void crash(String message);

	/**
	 * Logs a message with log flag CRASH.
	 * @param message the log message
	 */
	void crash(Object object);

	/**
	 * Logs a message with log flag CRASH by letting a Loggable handle all parts of log.
	 * @param message the log message
	 */
	void crash(Loggable loggable);

}
