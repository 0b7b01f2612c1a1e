/*
 * Checks that the given path names an existing regular file and then asks the execution context to
 * open it, returning whatever context openFile produces. A relative name is resolved against the
 * working directory, as java.io.File does.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.io.File;

public final class ReadFileCommand implements ReportCommand {
  private final String name;

  public ReadFileCommand(String name) {
    this.name = name;
  }

  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
    File file = new File(name);
    // Checked first so that a missing path and a path that is a directory give different messages.
    if (!file.exists())
      throw new JvmProfReportException("File '" + this.name + "' does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
    
    if (!file.isFile())
      throw new JvmProfReportException("'" + this.name + "' is not a file"); //$NON-NLS-1$ //$NON-NLS-2$
    
    // The context opens the file by name; the name is passed as given, not resolved to an absolute
    // path.
    return context.openFile(this.name);
  }
  
}
