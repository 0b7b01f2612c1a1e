/*
 * Builds a command from text or returns null when the text is not its own; also prints usage and
 * proposes completions.
 */
package com.sap.jvm.profiling.tools.report;

import java.util.List;

public interface ReportCommandFactory {

  public ReportCommand create(String command) throws JvmProfReportException;

  public boolean printUsage(String command);

  public void getCommandProposals(String buffer, List<String> candidates, ReportExecutionContext context);

}
