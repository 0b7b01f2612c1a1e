package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

/**
 * A command to select the top entries.
 * This command operates on table, tree and value set controllers.
 * 
 */
public final class SelectTopCommand implements ReportCommand {
    /**
     * Selection of the top entries is delegated to a by-index command whose indices are fixed at
     * construction.
     */
    private final SelectByIndexCommand command;
    
    /**
     * Creates the command to select the entries number 0..entryCount-1.
     */
    public SelectTopCommand(int entryCount) throws JvmProfReportException {
        // Zero is accepted and selects nothing. Only negative counts are rejected, and that
        // happens at parse time.
        if (entryCount < 0) {
            throw new JvmProfReportException("Invalid number of entries specified: " + entryCount);
        }

        // The array has one slot per requested entry. A count above the number of entries is
        // caught only at execution, by the index range check.
        Integer[] indices = new Integer[entryCount];
        for (int i = 0; i < indices.length; ++i) {
            indices[i] = i;
        }
        this.command = new SelectByIndexCommand(indices);
    }
    
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        return command.execute(context);
    }
}
