/*
 * Resets column visibility of the current table, tree or value set view to the defaults declared
 * by its model spec. execute checks which of the three controller kinds the context holds, takes
 * its typed model and overwrites the visibility string with the spec's default visible sets.
 * Columns added earlier therefore disappear and default columns removed earlier return. Any other
 * controller kind raises a JvmProfReportException; the same context is returned.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

/**
 * A command to remove all non-default columns.
 * This command operates on table, tree and value set controllers.
 * 
 */
public final class RemoveNonDefaultColumnsCommand implements ReportCommand {
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        Object input = context.getController();
        // The three branches differ only in the model type each controller returns; each calls the
        // same pair of methods on its own model type.
        if (input instanceof TableResourceController) {
            TableResourceController controller = (TableResourceController) input;
            TypedTableModel model = controller.getModel();
            model.setColumnVisibility(model.getSpec().getDefaultVisibleSets());
        } else if (input instanceof TreeResourceController) {
            TreeResourceController controller = (TreeResourceController) input;
            TypedTreeModel model = controller.getModel();
            model.setColumnVisibility(model.getSpec().getDefaultVisibleSets());
        } else if (input instanceof ValueSetResourceController) {
            ValueSetResourceController controller = (ValueSetResourceController) input;
            TypedValueSetModel model = controller.getModel();
            model.setColumnVisibility(model.getSpec().getDefaultVisibleSets());
        } else {
            throw new JvmProfReportException("Unsupported controller type for adding columns: " + input.getClass().getName());
        }
        
        // The confirmation is printed only in interactive mode; non-interactive runs print nothing
        // for this command.
        if (context.isInteractive()) {
            System.out.println("Removed all non-default columns.");
        }
        
        return context;
    }
}
