/*
 * Stores the active table controller in the execution context under a given name, so it can be
 * fetched again later through getSavedController for comparisons. Only table controllers are
 * accepted; anything else throws. The entry goes into this context's own saved map, so it is seen
 * by this context and by contexts derived from it afterwards, but not by contexts derived earlier.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class CacheCommand implements ReportCommand
{
    private final String name;

    public CacheCommand(String name)
    {
        this.name = name;
    }

    public ReportExecutionContext execute(ReportExecutionContext context)
        throws JvmProfReportException
    {
        Object input = context.getController();

        if (!(input instanceof TableResourceController))
        {
            throw new JvmProfReportException("Unsupported controller type " +
                                             "for caching: " +
                                             input.getClass().getName());
        }

        // HashMap put semantics: a second cache under the same name replaces the first entry.
        context.saveController(name, context.getController());

        if ( context.isInteractive() )
        {
            System.out.println("Cached current statistic as '" + name + "'.");
        }
        return context;
    }
}
