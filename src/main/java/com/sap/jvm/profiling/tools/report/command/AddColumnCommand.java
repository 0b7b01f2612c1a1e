/*
 * Adds one column, given by its display name, to the active table, tree or value-set view. The
 * name is resolved to a column id through the spec. The id is then appended to the model's
 * visibility string unless that string already holds it as one of its '|'-separated sets. Unknown
 * names print the valid columns to standard error and throw, and other controller types are
 * rejected.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class AddColumnCommand implements ReportCommand
{
    private final String column;

    public AddColumnCommand(String column)
    {
        this.column = column;
    }

    public ReportExecutionContext execute(ReportExecutionContext context)
        throws JvmProfReportException
    {
        Object input = context.getController();
        // Common supertype of the three model types, so the lookup and update below run once for
        // all of them.
        ColumnBasedModel model;

        if (input instanceof TableResourceController)
        {
            TableResourceController controller =
                (TableResourceController) input;

            model = controller.getModel();
        }
        else if (input instanceof TreeResourceController)
        {
            TreeResourceController controller =
                (TreeResourceController) input;

            model = controller.getModel();
        }
        else if (input instanceof ValueSetResourceController)
        {
            ValueSetResourceController controller =
                (ValueSetResourceController) input;
            
            model = controller.getModel();
        }
        else
        {
            throw new JvmProfReportException("Unsupported controller type " +
                                             "for adding columns: " +
                                             input.getClass().getName());
        }

        String columnId =
            ColumnVisibilityCommandFactory.getColumnId(model.getSpec(), column);

        // No match in the spec: list what is valid, then fail the command.
        if (columnId == null)
        {
            System.err.println("Unknown column: " + column);
            ColumnVisibilityCommandFactory.printPossibleColumns(model.getSpec());

            throw new JvmProfReportException("");
        }

        String columnVisibility = model.getColumnVisibility();
        // The separator is written as a character class because a bare '|' in a regex means
        // alternation and would split between every character.
        String[] sets = columnVisibility.split("[|]");

        for (String set : sets)
        {
            // Only a whole set equal to the id counts as already visible.
            if (set.equals(columnId))
            {
                if ( context.isInteractive() )
                {
                    System.out.println("Column '" + column +
                                       "' was already visible.");
                }

                return context;
            }
        }

        // Appends the id last: visibility cpu|mem with id time becomes cpu|mem|time.
        model.setColumnVisibility(columnVisibility + '|' + columnId);

        if ( context.isInteractive() )
        {
            System.out.println("Column '" + column + "' added.");
        }

        return context;
    }
}
