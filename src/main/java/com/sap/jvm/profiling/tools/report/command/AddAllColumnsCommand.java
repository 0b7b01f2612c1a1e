/*
 * Makes all columns visible on the active table, tree or value-set view by setting the model's
 * column visibility to the full string its spec supplies. The three branches differ only in the
 * controller and model types they cast to. Any other controller type throws before the
 * confirmation message, so that message appears only after a change.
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

public final class AddAllColumnsCommand implements ReportCommand
{
    public ReportExecutionContext execute(ReportExecutionContext context)
        throws JvmProfReportException
    {
        Object input = context.getController();

        if (input instanceof TableResourceController)
        {
            TableResourceController controller =
                (TableResourceController) input;
            TypedTableModel model = controller.getModel();

            // The spec's full visibility string replaces the current selection instead of being
            // merged with it, so any earlier column order is replaced by the spec's.
            model.setColumnVisibility(model.getSpec().getAllVisibilitySets());
        }
        else if (input instanceof TreeResourceController)
        {
            TreeResourceController controller =
                (TreeResourceController) input;
            TypedTreeModel model = controller.getModel();

            model.setColumnVisibility(model.getSpec().getAllVisibilitySets());
        }
        else if (input instanceof ValueSetResourceController)
        {
            ValueSetResourceController controller =
                (ValueSetResourceController) input;
            TypedValueSetModel model = controller.getModel();

            model.setColumnVisibility(model.getSpec().getAllVisibilitySets());
        }
        else
        {
            throw new JvmProfReportException("Unsupported controller type " +
                                             "for adding columns: " +
                                             input.getClass().getName());
        }

        if ( context.isInteractive() )
        {
            System.out.println("All columns added.");
        }

        return context;
    }
}
