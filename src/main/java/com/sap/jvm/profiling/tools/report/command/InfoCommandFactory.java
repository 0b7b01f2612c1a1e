/*
 * Turns the command text "info" into an InfoCommand, prints its help text, and offers "info" as a
 * completion; create returns null for any other text so the caller can try another factory.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class InfoCommandFactory implements ReportCommandFactory {
  
  private static final String INFO_PREFIX = "info"; //$NON-NLS-1$

  public ReportCommand create(String command) throws JvmProfReportException {
    String c = command.trim();
    // Only a prefix test, so any trimmed text that begins with "info" (for example "information")
    // also yields an InfoCommand.
    if (c.startsWith(INFO_PREFIX))
      return new InfoCommand();
    
    return null;
  }

  public boolean printUsage(String commandPrefix) {
    // A null prefix means "print all usages", so the help is printed without any check.
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // The help matches when the typed prefix is a start of "info": "in" or an empty string
      // matches, "infos" does not.
      if (!INFO_PREFIX.startsWith(prefix))
        return false;
    }
    
    System.out.println("Print information about the current report context"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Usage:"); //$NON-NLS-1$
    System.out.println("  info"); //$NON-NLS-1$
    System.out.println();
   
    return true;
  }
  
  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    // Any prefix of "info", including the empty string and "info" itself, adds the full word.
    if (INFO_PREFIX.startsWith(commandPrefix))
      commands.add(INFO_PREFIX);
  }
}
