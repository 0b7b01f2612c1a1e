package com.sap.jvm.profiling.viewer.report;

/**
 * Told when a report model has created its data, or failed to.
 */
public interface ReportModelListener {

	/**
	 * @param exception the failure, or null if the data was created
	 */
	void dataCreated(ReportModel model, Exception exception);
}
