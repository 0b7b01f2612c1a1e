package com.sap.adt.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Stand-in for the ADT logging facade (com.sap.adt.logging), which no
 * registry serves. Only the members the graph library calls; the records
 * go to java.util.logging under the class name given.
 */
public final class AdtLogging {

	private AdtLogging() {
	}

	public static AdtLogger getLogger(Class<?> clazz) {
		return new AdtLogger(Logger.getLogger(clazz.getName()));
	}

	/** The logger handed out by {@link AdtLogging#getLogger(Class)}. */
	public static final class AdtLogger {

		private final Logger logger;

		AdtLogger(Logger logger) {
			this.logger = logger;
		}

		public void error(Throwable th) {
			log(Level.SEVERE, th, String.valueOf(th));
		}

		public void error(Throwable th, String message, Object... params) {
			log(Level.SEVERE, th, message, params);
		}

		public void warning(Throwable th, String message, Object... params) {
			log(Level.WARNING, th, message, params);
		}

		private void log(Level level, Throwable th, String message, Object... params) {
			LogRecord record = new LogRecord(level, message);
			record.setLoggerName(logger.getName());
			record.setThrown(th);
			if (params.length > 0) {
				record.setParameters(params);
			}
			logger.log(record);
		}
	}
}
