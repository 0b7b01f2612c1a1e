/*
 * Writes the current profiling data to a new snapshot file. execute refuses a path that already
 * exists, then asks the context's file controller for its model controller and writes through it
 * while a ProgressReporter tracks the work. In interactive mode a "Saving..." line is started with
 * print and later completed on the same line with "finished." or "failed.".
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.io.File;
import java.io.IOException;

/**
 * A command to create a new profiling snapshot.
 * 
 */
public final class SaveCommand implements ReportCommand {
    private final String file;
    
    /**
     * Creates the command to save to a file with the specified name.
     */
    public SaveCommand(String file) {
        this.file = file;
    }
    
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        // Checked before anything is written, so an existing file is never overwritten; the name
        // is used as given, so a relative path resolves against the working directory.
        if (new File(file).exists()) {
            throw new JvmProfReportException("File \"" + file + "\" already exists.");
        }
        
        try {
            if (context.isInteractive()) {
                System.out.print("Saving profiling data to file '" + file + "'... ");
            }
            ProgressReporter reporter = new ProgressReporter();
            context.getFileController().getModelController().write(file, reporter);
            // finish is reached only after write returned without an IOException.
            reporter.finish();
            if (context.isInteractive()) {
                System.out.println("finished.");
            }
            
            return context;
        } catch (IOException e) {
            if (context.isInteractive()) {
                System.out.println("failed.");
            }
            throw new JvmProfReportException("Error while saving data: " + e.getMessage());
        }
    }
}
