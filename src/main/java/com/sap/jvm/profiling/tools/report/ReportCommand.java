/*
 * One report step: takes the current context and returns the context for the next step.
 */
package com.sap.jvm.profiling.tools.report;

public interface ReportCommand {

  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException;

}
