/*
 * Base listener whose report continues unless shouldCancel says otherwise and whose finish notice
 * is ignored, leaving only shouldCancel to implement.
 */
package com.sap.jvm.profiling.resource;

public abstract class ProgressReporterListenerAdapter implements
		ProgressReporterListener {
	
	@Override
	public void notifyFinished(ProgressReporter reporter) {
		//do nothing
	}

	@Override
	public boolean report(ProgressReporter progressReporter) {
		return !shouldCancel();
	}
}
