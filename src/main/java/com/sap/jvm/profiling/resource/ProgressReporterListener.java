package com.sap.jvm.profiling.resource;

/**
 * report runs on the reporting thread, at most once per interval, and returning false cancels.
 * shouldCancel runs on the update thread while the operation is not reporting.
 */
public interface ProgressReporterListener {

	/**
	 * Gets informed periodically of the progress of a ProgressReporter.
	 * 
	 * @param reporter the reporter that asks for an update
	 * @return true if the progress reporter should continue, false otherwise
	 */
	boolean report(ProgressReporter reporter);
	
	/**
	 * Gets asked whether the ProgressReporter should be cancelled. Make sure
	 * to be quick in determining whether to continue or not as this gets called
	 * fairly frequently and without considering whether the user wanted an
	 * update.
	 * 
	 * @return true if the ProgressReporter should be cancelled, false if it should continue 
	 */
	boolean shouldCancel();
	
	/**
	 * Gets informed when the ProgressReporter finished its operation, whether
	 * in a cancelled or in a finished way.
	 */
	void notifyFinished(ProgressReporter reporter);
}
