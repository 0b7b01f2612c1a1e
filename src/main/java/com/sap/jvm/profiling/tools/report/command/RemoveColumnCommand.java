/*
 * Removes one column from the visible columns of the current table, tree or value set view.
 * execute takes the column-based model from whichever of the three controller kinds the context
 * holds. It resolves the user's column name to a column id through ColumnVisibilityCommandFactory,
 * then rewrites the model's '|'-separated visibility string without that id. Any other controller
 * kind raises a JvmProfReportException, and the same context object is returned.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

/**
 * A command to remove a single column.
 * This command operates on table, tree and value set controllers.
 * 
 */
public final class RemoveColumnCommand implements ReportCommand {
    /**
     * Column name as typed by the user; it is resolved to an id only when execute runs, against
     * the spec of the model current at that time.
     */
    private final String column;

    /**
     * Creates the command to remove the specified column.
     */
    public RemoveColumnCommand(String column) {
        this.column = column;
    }
    
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        Object input = context.getController();
        ColumnBasedModel model;
        if (input instanceof TableResourceController) {
            TableResourceController controller = (TableResourceController) input;
            model = controller.getModel();
        } else if (input instanceof TreeResourceController) {
            TreeResourceController controller = (TreeResourceController) input;
            model = controller.getModel();
        } else if (input instanceof ValueSetResourceController) {
            ValueSetResourceController controller = (ValueSetResourceController) input;
            model = controller.getModel();
        } else {
            throw new JvmProfReportException("Unsupported controller type for adding columns: " + input.getClass().getName());
        }
        
        // A null id means the name matches no column of this model's spec; the name is reported on
        // stderr and the valid columns are listed before the command fails.
        String columnId = ColumnVisibilityCommandFactory.getColumnId(model.getSpec(), column); 
        if (columnId == null) {
            System.err.println("Unknown column: " + column);
            ColumnVisibilityCommandFactory.printPossibleColumns(model.getSpec());
            throw new JvmProfReportException("");
        }

        String columnVisibility = model.getColumnVisibility();
        StringBuilder buffer = new StringBuilder();
        // split takes a regular expression, so the pipe is wrapped in a character class to match
        // it literally. Every segment equal to the id is dropped and the rest are rejoined in
        // order, e.g. "a|b|c" without "b" becomes "a|c"; if the id is not currently visible the
        // string is rebuilt unchanged.
        for (String set : columnVisibility.split("[|]")) {
            if (!set.equals(columnId)) {
                // The separator is written only between kept segments, so removing the first or
                // last set leaves no leading or trailing '|'.
                if (buffer.length() > 0) {
                    buffer.append('|');
                }
                buffer.append(set);
            }
        }
        model.setColumnVisibility(buffer.toString());

        if (context.isInteractive()) {
            System.out.println("Removed column '" + column + "'.");
        }
        
        return context;
    }
}
