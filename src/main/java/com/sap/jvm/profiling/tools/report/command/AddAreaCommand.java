/*
 * Adds one named area to the visibility set of the active time series. It returns unchanged if the
 * area is already visible, then rejects names that are not among the model's tags by printing the
 * valid areas and throwing. Otherwise it adds the area only when it has data. Controllers that are
 * not time series are rejected first.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class AddAreaCommand implements ReportCommand
{
    /**
     * Area name exactly as it followed the command keyword.
     */
    private final String area;
    
    public AddAreaCommand(String area)
    {
        this.area = area;
    }

    public ReportExecutionContext execute(ReportExecutionContext context)
        throws JvmProfReportException
    {
        Object input = context.getController();

        if (!(input instanceof TimeSeriesResourceController))
        {
            throw new JvmProfReportException("Unsupported controller type " +
                                             "for adding areas: " +
                                             input.getClass().getName());
        }

        TimeSeriesResourceController controller =
            (TimeSeriesResourceController) input;
        TypedTimeSeriesModel model = controller.getModel();
        String[] alreadyVisible = model.getVisibilitySet();

        for (String v : alreadyVisible)
        {
            // Case-sensitive exact match; an area already shown ends the command successfully
            // without touching the model.
            if (v.equals(area))
            {
                if ( context.isInteractive() )
                {
                    System.out.println("Areas '" + area + "' was already visible.");
                }

                return context;
            }
        }

        boolean known = false;

        for (String v : model.getTags())
        {
            if (v.equals(area))
            {
                known = true;
                break;
            }
        }

        // An unknown name prints the areas that hold data to standard error and fails the command.
        if (!known)
        {
            System.err.println("Unknown column: " + area);
            AreaVisibilityCommandFactory.printPossibleAreas(model);

            throw new JvmProfReportException("");
            
        }
        else if (model.isEmpty(area))
        {
            // A known area without data stays hidden; only interactive runs are told, and the
            // command still succeeds.
            if ( context.isInteractive() )
            {
                System.out.println("There is no data for area '" + area + "'.");
            }
        }
        else
        {
            // Prepends the new area: visible heap, code plus perm becomes perm, heap, code.
            String[] newTags = new String[alreadyVisible.length + 1];

            System.arraycopy(alreadyVisible, 0,
                             newTags, 1, alreadyVisible.length);
            newTags[0] = area;
            model.setVisibility(newTags);

            if ( context.isInteractive() )
            {
                System.out.println("Area '" + area + "' added.");
            }
        }

        return context;
    }
}
