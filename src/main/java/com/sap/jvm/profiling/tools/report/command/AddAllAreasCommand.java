/*
 * Makes every area of the active time series that holds data visible, replacing the previous
 * visibility set. Areas without data are left out, and the new set follows the order of the
 * model's tags. Any other controller type is rejected with a JvmProfReportException that names
 * that type.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.ArrayList;

public final class AddAllAreasCommand implements ReportCommand
{
    public ReportExecutionContext execute(ReportExecutionContext context)
        throws JvmProfReportException
    {
        Object input = context.getController();

        if (input instanceof TimeSeriesResourceController)
        {
            TimeSeriesResourceController controller =
                (TimeSeriesResourceController) input;
            TypedTimeSeriesModel model = controller.getModel();
            String[] allTags = model.getTags();
            ArrayList<String> nonEmptyAreas = new ArrayList<>();

            for (String tag : allTags)
            {
                if (!model.isEmpty(tag))
                {
                    nonEmptyAreas.add(tag);
                }
            }

            // Overwrites rather than extends the current set, so areas hidden earlier reappear;
            // for example tags heap, perm, code with perm empty give the visible set heap, code.
            model.setVisibility(nonEmptyAreas.toArray(new String[nonEmptyAreas.size()]));

            if ( context.isInteractive() )
            {
                System.out.println("All areas added.");
            }

            return context;
        }
        else
        {
            throw new JvmProfReportException("Unsupported controller type " +
                                             "for adding areas: " +
                                             input.getClass().getName());
        }        
    }
}
